/*
 * Checks the delete-tracking delegate for deleted policy rules. Given an event whose target maps a
 * rule to access entries, it returns one delete record per entry, keyed by that entry. Each record
 * carries the rule's display identifier as its object identity and the rule's principal name.
 */
package wt.access.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.delegates.BACDeleteTrackingDelegate;

import wt.access.AccessControlEvent;
import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.WTAclEntry;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

/** The rule deleted is recorded for each of its entries, named by its display identifier. */
class BACPACRDeleteTrackingDelegateTest {

    @Test
    void recordsEachEntryOfTheDeletedRule() throws Exception {
        MethodContext context = new MethodContext((String) null, null);
        try {
            WTUser clerk = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("clerk"));
            AccessControlRule rule = new AccessControlRule(AdminDomainRef.newAdminDomainRef(AdministrativeDomainHelper.manager.getDomain("/System")),
                    WTUser.class.getName(), null, WTPrincipalReference.newWTPrincipalReference(clerk));
            rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
            AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));
            // Every WTAclEntry in the database is listed, not only this rule's, so the expected
            // record count follows whatever the query returns.
            ArrayList<WTAclEntry> entries = new ArrayList<>(PersistenceHelper.manager.find(new QuerySpec(WTAclEntry.class)).getObjectVectorIfc().getVector());
            // The event target maps the rule to the listed entries, in a mutable HashMap copy.
            HashMap<AccessControlRule, ArrayList<WTAclEntry>> target = new HashMap<>(Map.of(rule, entries));

            BACDeleteTrackingDelegate delegate = (BACDeleteTrackingDelegate) DefaultServiceProvider.getService(BACDeleteTrackingDelegate.class,
                    AccessControlEvent.DELETE_POLICY_RULE, new AccessControlEvent(AccessControlEvent.DELETE_POLICY_RULE, target));
            Map<Persistable, BACDeleteRecord> records = delegate.getDeleteInfo(new AccessControlEvent(AccessControlEvent.DELETE_POLICY_RULE, target));
            assertEquals(entries.size(), records.size());
            // The first listed entry need not belong to the clerk's rule, yet its record is
            // expected to be named after the rule it is listed under.
            BACDeleteRecord record = records.get(entries.get(0));
            assertEquals(IdentityFactory.getDisplayIdentifier(rule).toString(), record.getBacDeleteInfo().getObjectIdentity().toString());
            assertEquals("clerk", ((BACPACRDeleteRecord) record).getPrincipalName());
        } finally {
            context.unregister();
        }
    }
}
