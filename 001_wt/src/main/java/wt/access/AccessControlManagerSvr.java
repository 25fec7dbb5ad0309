package wt.access;

import java.util.List;

import wt.fc.collections.WTKeyedMap;
import wt.org.WTPrincipal;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Server side of the access control service: policy rules are created, found, updated and
 * deleted here, as AccessControlServerHelper.manager.
 */
public interface AccessControlManagerSvr {
    /**
     * What deleteAccessControlRules does when the entries given no longer match the saved rule:
     * throw MismatchedAccessControlRulesException, delete the entries that still exist, delete
     * the whole saved rule, or leave that policy rule's entries undeleted.
     */
    public enum DeleteResolution {
        THROW_EXCEPTION, FORCE_DELETE, OVERWRITE_RULE, SKIP_DELETE
    }

    /**
     * The saved rules with the selectors of the given ones, index for index; null where none is
     * saved.
     */
    public List<AccessControlRule> findAccessControlRules(List<AccessControlRule> rules) throws WTException,
            WTPropertyVetoException;

    /**
     * Saves the rules, setting the ids of their new entries on them.
     */
    public void createAccessControlRules(List<AccessControlRule> rules) throws WTException, WTPropertyVetoException;

    /**
     * Gives the saved rules with these selectors the permissions of the given ones.
     */
    public void updateAccessControlRules(List<AccessControlRule> rules) throws WTException, WTPropertyVetoException;

    /**
     * Deletes entries given by policy rule reference (WTKeyedMap of references to WTSets of
     * WTAclEntry).
     */
    public void deleteAccessControlRules(WTKeyedMap entriesByPolicyRule, DeleteResolution resolution) throws WTException,
            WTPropertyVetoException;

    /**
     * Records that the principal was refused the permission on the object.
     */
    public void logNotAuthorized(Object object, WTPrincipal principal, AccessPermission permission) throws WTException;

    /**
     * Sets the label values (maps of label name to value) of the security labeled objects.
     */
    public void setSecurityLabels(WTKeyedMap labelsByObject, boolean checkAccess) throws WTException,
            WTPropertyVetoException;
}
