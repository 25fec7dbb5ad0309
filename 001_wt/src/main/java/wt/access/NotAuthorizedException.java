package wt.access;

import wt.util.WTException;

/**
 * Thrown when the session principal lacks a permission on an object.
 */
public class NotAuthorizedException extends WTException {
    static final long serialVersionUID = 1L;

    /** The objects (or folders) the permission was denied on, when the thrower names them. */
    private wt.fc.collections.WTCollection objectIdentifiers;

    public NotAuthorizedException(Throwable cause, String resource, String key, Object[] args) {
        super(cause, resource, key, args);
    }

    public wt.fc.collections.WTCollection getObjectIdentifiers() {
        return objectIdentifiers;
    }
}
