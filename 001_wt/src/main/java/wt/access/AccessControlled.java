package wt.access;

/**
 * An object whose access the access control service checks.
 */
public interface AccessControlled {
}
