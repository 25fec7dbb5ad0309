/*
 * Runs the second step of a rule lookup. From the ids of the policy rules already found, mapped to
 * their selectors, it queries those rules' WTAclEntry rows. For each row addElement rebuilds the
 * full rule selector from the policy selector and the entry's principal and all-except flag, and
 * keeps the entry only when that selector was asked for. The kept entries are grouped by
 * permission type in a map that getWTAclEntriesForAccessRules returns.
 */
package wt.access;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import wt.admin.AdminDomainRef;
import wt.fc.ObjectIdentifier;
import wt.fc.ResultProcessor;
import wt.lifecycle.State;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

/**
 * Finds the WTAclEntry objects of the found policy rules and sorts them by the access control
 * rule they belong to (the rule's selector plus the entry's principal) and by permission type;
 * only the rules looked for are kept.
 */
class LookupAclEntriesProcessor implements ResultProcessor {
    /**
     * Keys are AccessPolicyRule ids. They also supply the id list that createQuerySpec filters on.
     */
    private final Map<Long, AccessSelector> aprIdToSelector;
    private final Set<AccessControlRuleSelector> ruleSelectors;
    /**
     * Holds at most one entry per permission type for each rule selector. A later row of the same
     * type replaces the earlier one.
     */
    private final Map<AccessControlRuleSelector, Map<Integer, WTAclEntry>> found = new HashMap<AccessControlRuleSelector, Map<Integer, WTAclEntry>>();

    LookupAclEntriesProcessor(Map<Long, AccessSelector> aprIdToSelector, Set<AccessControlRuleSelector> ruleSelectors) {
        this.aprIdToSelector = aprIdToSelector;
        this.ruleSelectors = ruleSelectors;
    }

    /**
     * The entries whose access control list is one of the found policy rules.
     */
    QuerySpec createQuerySpec(Map<AccessSelector, Set<AccessControlRule>> aprToRules) throws WTException {
        // The ids are copied into a primitive array for the SearchCondition; an empty map gives an
        // empty array.
        long[] ids = new long[aprIdToSelector.size()];
        int i = 0;
        for (Long id : aprIdToSelector.keySet()) {
            ids[i++] = id;
        }
        QuerySpec qs = new QuerySpec(WTAclEntry.class);
        // The int array points the condition at the query's first and only class, WTAclEntry.
        qs.appendWhere(new SearchCondition(WTAclEntry.class, "aclReference.key.id", ids), new int[] { 0 });
        return qs;
    }

    public void addElement(Object result) throws WTException {
        // A row may be an Object[] whose first column is the entry, or the entry itself.
        WTAclEntry entry = (WTAclEntry) (result instanceof Object[] ? ((Object[]) result)[0] : result);
        AccessSelector selector = aprIdToSelector.get(((ObjectIdentifier) entry.getAclReference().getKey()).getId());
        // ALL_STATES becomes a null state, the form AccessControlRuleSelector uses for every
        // state. Its equality compares state names, so both forms match the requested selectors.
        State state = AccessSelector.ALL_STATES.equals(selector.getStateName()) ? null : State.toState(selector.getStateName());
        AdminDomainRef domainRef = AdminDomainRef.newAdminDomainRef((ObjectIdentifier) selector.getOwnerRef().getKey());
        AccessControlRuleSelector key = new AccessControlRuleSelector(domainRef, selector.getTypeId(), state,
                entry.getPrincipalReference(), entry.isAllExceptPrincipal());
        // Entries of other principals, or with the other all-except flag, in the same policy rule
        // are dropped here.
        if (ruleSelectors.contains(key)) {
            Map<Integer, WTAclEntry> byType = found.get(key);
            if (byType == null) {
                byType = new HashMap<Integer, WTAclEntry>();
                found.put(key, byType);
            }
            byType.put(entry.getPermissionType(), entry);
        }
    }

    /**
     * Counts distinct rules found, not entries.
     */
    public int size() {
        return found.size();
    }

    Map<AccessControlRuleSelector, Map<Integer, WTAclEntry>> getWTAclEntriesForAccessRules() {
        return found;
    }
}
