// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

/**
 * An object whose access the access control service checks.
 */
public interface AccessControlled {
}
