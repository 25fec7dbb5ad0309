/*
 * Checks that the policy-rule collection delegate returns the access entries behind the rules of a
 * domain. A rule on /System for users with both a grant set and a deny set is stored. The delegate
 * registered under "POLICY_ACCESS_CONTROL_RULE" then collects for a spec naming /System, and the
 * result must hold exactly two items, one of them the deny entry.
 */
package wt.access.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ptc.windchill.bac.BACCollectionSpec;
import com.ptc.windchill.bac.delegates.BACCollectionDelegate;

import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.WTAclEntry;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;

class BACPACRCollectionDelegateTest {

    @Test
    void collectsTheEntriesOfTheRulesOfADomain() throws Exception {
        AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
        WTUser auditor = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("auditor"));
        AccessControlRule rule = new AccessControlRule(AdminDomainRef.newAdminDomainRef(system), WTUser.class.getName(), null,
                WTPrincipalReference.newWTPrincipalReference(auditor));
        rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.READ));
        rule.setDenyPermissions(new AccessPermissionSet(AccessPermission.DELETE));
        // Granting READ and denying DELETE gives the rule one grant entry and one deny entry,
        // hence the expected size of two.
        AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));

        BACCollectionSpec spec = new BACCollectionSpec();
        spec.getDomains().add(system);
        BACCollectionDelegate delegate = (BACCollectionDelegate) DefaultServiceProvider.getService(BACCollectionDelegate.class,
                "POLICY_ACCESS_CONTROL_RULE", null);
        WTCollection collected = delegate.collect(spec);
        assertEquals(2, collected.size());
        // Collected items are matched by identifier, built from the WTAclEntry class and the deny
        // entry's ID.
        assertTrue(collected.contains(ObjectIdentifier.newObjectIdentifier(WTAclEntry.class, rule.getDenyEntryId().getId())));
    }
}
