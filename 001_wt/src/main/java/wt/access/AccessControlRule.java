/*
 * Holds one policy access control rule as a plain value: a selector keyed by domain, type, state,
 * principal and the all-except flag, three permission sets, and the ids of the saved WTAclEntry
 * objects behind them. The access service fills a rule from saved entries through setEntryId and
 * the permission setters. When it saves entries, it reads the rule back one permission kind at a
 * time through getPermissions. Equality and hashing come from the selector alone, so rules can
 * serve as map keys while their permissions and ids change.
 */
package wt.access;

import java.io.Serializable;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.lifecycle.State;
import wt.org.WTPrincipalReference;
import wt.util.WTException;

/**
 * A policy access control rule: for a domain, a type and a state (null for all states), the
 * permissions granted, denied and absolutely denied to a principal (or to everyone except it).
 * Stored as up to three WTAclEntry objects of the AccessPolicyRule of its selector; the ids of
 * those entries are kept here once the rule is found or created. Rules with the same selector
 * are equal.
 */
public class AccessControlRule implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * The only field that equals and hashCode use. Two rules with the same selector but different
     * permission sets are equal, and a rule can be changed while it is a HashMap key without
     * moving buckets.
     */
    private AccessControlRuleSelector ruleSelector;
    private AccessPermissionSet grantPermissions;
    private AccessPermissionSet denyPermissions;
    private AccessPermissionSet absoluteDenyPermissions;
    /**
     * These ids stay null until the rule is found, created or updated. updateAccessControlRules
     * uses them to choose between modifying, deleting and saving each kind of entry.
     */
    private ObjectIdentifier grantEntryId;
    private ObjectIdentifier denyEntryId;
    private ObjectIdentifier absoluteDenyEntryId;

    public AccessControlRule() {
    }

    /**
     * The rule starts with allExceptPrincipal false and with all three permission sets null.
     */
    public AccessControlRule(AdminDomainRef domainRef, String typeId, State state, WTPrincipalReference principalRef) {
        ruleSelector = new AccessControlRuleSelector(domainRef, typeId, state, principalRef, false);
    }

    public AccessControlRuleSelector getAccessControlRuleSelector() {
        return ruleSelector;
    }

    public void setAccessControlRuleSelector(AccessControlRuleSelector ruleSelector) {
        this.ruleSelector = ruleSelector;
    }

    /**
     * These getters delegate to the selector, so on a rule made with the no-argument constructor
     * they throw NullPointerException until a selector is set.
     */
    public AdminDomainRef getDomainRef() {
        return ruleSelector.getDomainRef();
    }

    public String getTypeId() {
        return ruleSelector.getTypeId();
    }

    public State getState() {
        return ruleSelector.getState();
    }

    public WTPrincipalReference getPrincipalRef() {
        return ruleSelector.getPrincipalRef();
    }

    public boolean isAllExceptPrincipal() {
        return ruleSelector.isAllExceptPrincipal();
    }

    /**
     * Selector fields are final, so changing the flag means building a new selector that copies
     * the other four values. A selector must already be set.
     */
    public void setAllExceptPrincipal(boolean allExceptPrincipal) {
        AccessControlRuleSelector s = ruleSelector;
        ruleSelector = new AccessControlRuleSelector(s.getDomainRef(), s.getTypeId(), s.getState(), s.getPrincipalRef(),
                allExceptPrincipal);
    }

    /**
     * The selector of the AccessPolicyRule that holds this rule's entries.
     */
    public AccessSelector getSelector() {
        // Builds the policy selector from the domain, the persisted type name and the state name,
        // which is ALL_STATES for a null state. A WTException is rethrown unchecked, so this
        // getter declares none.
        try {
            return AccessSelector.newAccessSelector(getDomainRef(), ruleSelector.getPersistedType(), ruleSelector.getStateName());
        } catch (WTException e) {
            throw new wt.util.WTRuntimeException(e);
        }
    }

    public AccessPermissionSet getGrantPermissions() {
        return grantPermissions;
    }

    public void setGrantPermissions(AccessPermissionSet grantPermissions) {
        this.grantPermissions = grantPermissions;
    }

    public AccessPermissionSet getDenyPermissions() {
        return denyPermissions;
    }

    public void setDenyPermissions(AccessPermissionSet denyPermissions) {
        this.denyPermissions = denyPermissions;
    }

    public AccessPermissionSet getAbsoluteDenyPermissions() {
        return absoluteDenyPermissions;
    }

    public void setAbsoluteDenyPermissions(AccessPermissionSet absoluteDenyPermissions) {
        this.absoluteDenyPermissions = absoluteDenyPermissions;
    }

    public ObjectIdentifier getGrantEntryId() {
        return grantEntryId;
    }

    public void setGrantEntryId(ObjectIdentifier grantEntryId) {
        this.grantEntryId = grantEntryId;
    }

    public ObjectIdentifier getDenyEntryId() {
        return denyEntryId;
    }

    public void setDenyEntryId(ObjectIdentifier denyEntryId) {
        this.denyEntryId = denyEntryId;
    }

    public ObjectIdentifier getAbsoluteDenyEntryId() {
        return absoluteDenyEntryId;
    }

    public void setAbsoluteDenyEntryId(ObjectIdentifier absoluteDenyEntryId) {
        this.absoluteDenyEntryId = absoluteDenyEntryId;
    }

    /**
     * The permissions of one kind: WTAclEntry.GRANT, DENY or ABSOLUTE_DENY.
     */
    AccessPermissionSet getPermissions(int permissionType) {
        // Any kind other than GRANT or DENY selects the absolute deny set, so the GRANT to
        // ABSOLUTE_DENY loops in the service reach each set once.
        return permissionType == WTAclEntry.GRANT ? grantPermissions
                : permissionType == WTAclEntry.DENY ? denyPermissions : absoluteDenyPermissions;
    }

    /**
     * Uses the same fallback as getPermissions: any value that is not GRANT or DENY writes the
     * absolute deny id.
     */
    void setEntryId(int permissionType, ObjectIdentifier id) {
        if (permissionType == WTAclEntry.GRANT) {
            grantEntryId = id;
        } else if (permissionType == WTAclEntry.DENY) {
            denyEntryId = id;
        } else {
            absoluteDenyEntryId = id;
        }
    }

    @Override
    public boolean equals(Object other) {
        // A rule with no selector is never equal to another rule.
        return other instanceof AccessControlRule && ruleSelector != null
                && ruleSelector.equals(((AccessControlRule) other).ruleSelector);
    }

    @Override
    public int hashCode() {
        // Matches equals: the selector hashes the persisted type and state name, so a rule keyed
        // by an external type id and one keyed by the class name hash alike.
        return ruleSelector == null ? 0 : ruleSelector.hashCode();
    }

    @Override
    public String toString() {
        return "AccessControlRule" + ruleSelector + " grant=" + grantPermissions + " deny=" + denyPermissions
                + " absoluteDeny=" + absoluteDenyPermissions;
    }
}
