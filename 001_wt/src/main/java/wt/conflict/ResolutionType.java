package wt.conflict;

/**
 * A way to resolve a conflict. Each kind of conflict brings its own resolutions as a subclass with
 * its own resource bundle.
 */
public class ResolutionType extends _ResolutionType
{

    static final long serialVersionUID = 1;
}
