package wt.access;

import wt.util.WTException;

/**
 * Thrown when the session principal lacks a permission on an object.
 */
public class NotAuthorizedException extends WTException {
    static final long serialVersionUID = 1L;

    public NotAuthorizedException(Throwable cause, String resource, String key, Object[] args) {
        super(cause, resource, key, args);
    }
}
