/*
 * Checks the delete processor registered for policy rules, which takes identity maps naming a rule
 * by type, state, domain path and principal. deleteRuleOf puts the domain into the method context
 * and calls the processor. The tests then check which access entries are gone and which delete
 * records were written. Each test keeps its own MethodContext and unregisters it in finally.
 */
package wt.access.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ptc.windchill.bac.delegate.BACDeleteProcessor;

import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.WTAclEntry;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.lifecycle.State;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

class BACPACRDeleteProcessorTest {

    @Test
    void deletesTheEntriesOfTheRuleTheIdentityNames() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
            WTUser clerk = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("clerk"));
            AccessControlRule rule = new AccessControlRule(AdminDomainRef.newAdminDomainRef(system), WTUser.class.getName(), null,
                    WTPrincipalReference.newWTPrincipalReference(clerk));
            rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
            rule.setDenyPermissions(new AccessPermissionSet(AccessPermission.DELETE));
            AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));
            // Counted first so entries already in the database do not matter; only the change is
            // checked.
            int before = PersistenceHelper.manager.find(new QuerySpec(WTAclEntry.class)).size();

            // "ALL" names the rule made with a null state.
            deleteRuleOf(context, system, "ALL", "clerk");
            // The rule had a grant entry and a deny entry, so deleting it removes two.
            assertEquals(before - 2, PersistenceHelper.manager.find(new QuerySpec(WTAclEntry.class)).size());
            QueryResult records = PersistenceHelper.manager.find(new QuerySpec(BACPACRDeleteRecord.class));
            // One delete record per deleted entry, so two for this rule.
            assertEquals(2, records.size());
            // Both records come from the clerk's rule, so the first one read carries that
            // principal in either order.
            assertEquals("clerk", ((BACPACRDeleteRecord) records.nextElement()).getPrincipalName());
        } finally {
            context.unregister();
        }
    }

    @Test
    void identityNamingAStateDeletesTheRuleOfThatState() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
            WTUser buyer = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("buyer"));
            // Two rules for the same principal, type and domain differ only in state: none here,
            // INWORK below, each with its own grant entry.
            AccessControlRule allStates = new AccessControlRule(AdminDomainRef.newAdminDomainRef(system), WTUser.class.getName(), null,
                    WTPrincipalReference.newWTPrincipalReference(buyer));
            allStates.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
            AccessControlRule inWork = new AccessControlRule(AdminDomainRef.newAdminDomainRef(system), WTUser.class.getName(),
                    State.toState("INWORK"), WTPrincipalReference.newWTPrincipalReference(buyer));
            inWork.setGrantPermissions(new AccessPermissionSet(AccessPermission.MODIFY));
            AccessControlServerHelper.manager.createAccessControlRules(List.of(allStates, inWork));

            // Naming INWORK must reach only the INWORK rule.
            deleteRuleOf(context, system, "INWORK", "buyer");
            // Refreshing a deleted entry throws, while the entry of the rule without a state still
            // refreshes.
            assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(inWork.getGrantEntryId()));
            assertNotNull(PersistenceHelper.manager.refresh(allStates.getGrantEntryId()));
        } finally {
            // the other case counts every delete record
            for (QueryResult records = PersistenceHelper.manager.find(new QuerySpec(BACPACRDeleteRecord.class)); records.hasMoreElements();) {
                BACPACRDeleteRecord record = (BACPACRDeleteRecord) records.nextElement();
                // Only the buyer's records are removed; records of other principals stay.
                if ("buyer".equals(record.getPrincipalName())) {
                    PersistenceHelper.manager.delete(record);
                }
            }
            context.unregister();
        }
    }

    /** Deletes, through the processor registered for policy rules, the /System rule on users of the state for the principal. */
    private static void deleteRuleOf(MethodContext context, AdministrativeDomain system, String stateName, String principalName) throws Exception {
        // The domain is passed through the method context under DOMAINS_MAP_KEY, as a map from
        // path to domain matching the identity's domainPath; HashMap makes a mutable copy of the
        // immutable Map.of result.
        context.put("DOMAINS_MAP_KEY", new HashMap<>(Map.of("/System", system)));
        // Every identity value is a string, the isAllExceptPrincipal flag included.
        Map<String, String> identity = Map.of("typeId", WTUser.class.getName(), "stateName", stateName, "domainPath", "/System",
                "principalName", principalName, "isAllExceptPrincipal", "false");
        BACDeleteProcessor processor = (BACDeleteProcessor) DefaultServiceProvider.getService(BACDeleteProcessor.class,
                "POLICY_ACCESS_CONTROL_RULE", null);
        // The first argument is null; the list holds one identity per rule to delete.
        processor.delete(null, List.of(identity));
    }
}
