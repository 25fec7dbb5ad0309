// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.access;

import wt.util.WTException;

/**
 * An access control list of a policy: the entries held for one selector.
 */
public interface PolicyAcl {
    public AclEntrySet getEntrySet() throws WTException;
}
