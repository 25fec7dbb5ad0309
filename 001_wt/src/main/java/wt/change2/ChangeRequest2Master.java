package wt.change2;

/**
 * Abstract master of change requests: it holds the number, name and series shared by all their
 * versions.
 */
public abstract class ChangeRequest2Master extends _ChangeRequest2Master {
    static final long serialVersionUID = 1;
}
