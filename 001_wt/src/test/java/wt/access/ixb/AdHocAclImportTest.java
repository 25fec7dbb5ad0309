/*
 * Builds an AdHocACLEntrySet document by hand, with one entry element holding a principal
 * reference and a READ permission set. It imports the document with the target object placed in
 * the importer's general context. The reviewer must lack READ on the record before the import and
 * have it after.
 */
package wt.access.ixb;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.access.ixb.handlers.forattributes.ExpImpForAdHocAclEntrySetAttr;
import wt.access.ixb.handlers.forclasses.ImpForAdHocControlled;
import wt.access.ixb.publicforhandlers.IXBAccessControlHelper;
import wt.change2.WorkflowRecord;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContainerHelper;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.org.WTPrincipalReference;
import wt.org.WTUser;
import wt.org.ixb.handlers.forattributes.ExpImpForWTPrincipalReferenceAttr;
import wt.session.SessionHelper;

/** An AdHocACLEntrySet document grants its entries' permissions on the object the importer is given. */
class AdHocAclImportTest {

    @Test
    void importedEntryGrantsItsPermissions() throws Exception {
        WTUser reviewer = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("reviewer"));
        WorkflowRecord record = WorkflowRecord.newWorkflowRecord(WTContainerHelper.getExchangeRef());
        IxbDocument doc = IxbHelper.newIxbDocument("AdHocACLEntrySet");
        IxbElement entry = doc.addElement(ExpImpForAdHocAclEntrySetAttr.ADHOC_ACL_ENTRY_NAME);
        // Export handlers fill the one entry element, first with the principal, then with the
        // permission set.
        new ExpImpForWTPrincipalReferenceAttr().exportAttribute(WTPrincipalReference.newWTPrincipalReference(reviewer), entry, null);
        IXBAccessControlHelper.exportAccessPermissionSet(new AccessPermissionSet(AccessPermission.READ), entry, null);
        // The principal is switched before both checks, so the import also runs as the reviewer.
        SessionHelper.manager.setPrincipal(reviewer);
        assertFalse(AccessControlHelper.manager.hasAccess(record, AccessPermission.READ));

        Importer importer = IxbHelper.newImporter(WTContainerHelper.getExchangeRef());
        // The document names no object, so the importer finds the object to grant on under this
        // key.
        importer.generalContext.put(ImpForAdHocControlled.ADHOC_CONTROLLED_OBJECT_KEY, record);
        importer.doImport(List.of(doc));

        assertTrue(AccessControlHelper.manager.hasAccess(record, AccessPermission.READ));
    }
}
