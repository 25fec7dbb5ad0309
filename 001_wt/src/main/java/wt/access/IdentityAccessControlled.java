package wt.access;

/**
 * An access controlled object whose identity changes (rename, renumber) need the MODIFY_IDENTITY
 * permission.
 */
public interface IdentityAccessControlled extends AccessControlled {
}
