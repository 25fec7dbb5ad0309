/*
 * Exports a policy rule's grant entry, deletes it, and imports the documents back, expecting the
 * rule to return with its MODIFY grant. find looks up the rule on a domain for
 * AdministrativeDomain objects, with no state, for one user.
 */
package wt.access.ixb;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlRule;
import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.admin.AdminDomainRef;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.IxbHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;

class PolicyRuleExportImportTest {

    /**
     * A rule built from the domain, type, null state and principal serves as the search key; the
     * list holds one result per key, and the test expects null when no rule matches.
     */
    private static List<AccessControlRule> find(AdminDomainRef domain, WTUser user) throws Exception {
        return AccessControlServerHelper.manager.findAccessControlRules(List.of(new AccessControlRule(domain,
                AdministrativeDomain.class.getName(), null, WTPrincipalReference.newWTPrincipalReference(user))));
    }

    @Test
    void exportedRuleIsImportedBackAfterDeletion() throws Exception {
        AdminDomainRef userDomain = AdministrativeDomainHelper.getAdminDomainRef("/User");
        WTUser writer = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("writer"));
        AccessControlRule rule = new AccessControlRule(userDomain, AdministrativeDomain.class.getName(), null,
                WTPrincipalReference.newWTPrincipalReference(writer));
        rule.setGrantPermissions(new AccessPermissionSet(AccessPermission.MODIFY));
        AccessControlServerHelper.manager.createAccessControlRules(List.of(rule));

        WTSet entries = new WTHashSet();
        // The entry is refreshed from the rule's grant entry ID, so the exporter gets the stored
        // object.
        entries.add(PersistenceHelper.manager.refresh(rule.getGrantEntryId()));
        List<IxbDocument> documents = IxbHelper.newExporter(null, WTContainerHelper.getExchangeRef(), null, null).doExport(entries);
        // The rule has only a grant entry, so deleting it leaves find returning null.
        PersistenceHelper.manager.delete(entries);
        assertNull(find(userDomain, writer).get(0));

        // The exported documents are all the import gets; no rule object is passed.
        IxbHelper.newImporter(WTContainerHelper.getExchangeRef()).doImport(documents);
        assertTrue(find(userDomain, writer).get(0).getGrantPermissions().includes(AccessPermission.MODIFY));
    }
}
