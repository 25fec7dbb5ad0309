package wt.access;

import wt.util.WTException;

/**
 * An access control list of a policy: the entries held for one selector.
 */
public interface PolicyAcl {
    public AclEntrySet getEntrySet() throws WTException;
}
