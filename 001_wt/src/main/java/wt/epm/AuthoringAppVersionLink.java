package wt.epm;

/**
 * Pairs a CAD document with the version of the authoring application that produced its data.
 * Roles, accessors and externalization are in _AuthoringAppVersionLink.
 */
public class AuthoringAppVersionLink extends _AuthoringAppVersionLink {
    static final long serialVersionUID = 1;
}
