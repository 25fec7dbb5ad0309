/*
 * Checks which actions end up as audit records. The first test logs refused delete access for the
 * System domain and then for a change issue inside an organization container. It reads the records
 * back by target id through recordsOf. The second test runs an export, delete, import, folder move
 * and CAD name change, then checks that each expected event key appears among all audit records.
 * Drawer is a minimal cabinet, so a document can be placed in a folder and moved between folders.
 */
package wt.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.access.AccessControlServerHelper;
import wt.access.AccessPermission;
import wt.admin.AdministrativeDomain;
import wt.admin.AdministrativeDomainHelper;
import wt.change2.WTChangeIssue;
import wt.epm.EPMCADNameHelper;
import wt.epm.EPMDocument;
import wt.facade.ixb.IxbDocument;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTValuedHashMap;
import wt.folder.Cabinet;
import wt.folder.FolderHelper;
import wt.inf.container.OrgContainer;
import wt.ixb.publicforapps.IxbHelper;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.session.SessionHelper;

class AuditServiceTest {

    @Test
    void refusedAccessIsRecorded() throws Exception {
        AdministrativeDomain system = AdministrativeDomainHelper.manager.getDomain("/System");
        ObjectIdentifier systemId = PersistenceHelper.getObjectIdentifier(system);
        WTUser guest = (WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("guest"));
        // The user is both the session principal and the argument to logNotAuthorized, and the
        // record's user name must match it.
        SessionHelper.manager.setPrincipal(guest);
        AccessControlServerHelper.manager.logNotAuthorized(system, guest, AccessPermission.DELETE);

        // recordsOf filters every audit record by target id, so only records for the System domain
        // count here; exactly one is expected.
        List<AuditRecord> records = recordsOf(systemId);
        assertEquals(1, records.size());
        assertEquals("guest", records.get(0).getUserName());
        assertEquals("/", records.get(0).getDomainPath()); // the System domain is administered in the root domain

        // a target in a container: the record names the target's organization container
        OrgContainer org = new OrgContainer();
        org.setName("Acme");
        org = (OrgContainer) PersistenceHelper.manager.save(org);
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue("Loose hinge");
        // The issue is placed in the org container before it is saved, so its audit record can
        // name that container.
        issue.setContainer(org);
        issue = (WTChangeIssue) PersistenceHelper.manager.save(issue);
        AccessControlServerHelper.manager.logNotAuthorized(issue, guest, AccessPermission.DELETE);
        records = recordsOf(PersistenceHelper.getObjectIdentifier(issue));
        // The record must carry both the container's name and its object identifier.
        assertEquals("Acme", records.get(0).getOrgContainerName());
        assertEquals(PersistenceHelper.getObjectIdentifier(org), records.get(0).getOrgContainerID());
    }

    /**
     * Loads every AuditRecord and keeps, in query order, those whose target id equals targetId;
     * equals is called on targetId, so it must not be null. The list is empty when nothing
     * matches.
     */
    private static List<AuditRecord> recordsOf(ObjectIdentifier targetId) throws Exception {
        List<AuditRecord> records = new ArrayList<>();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AuditRecord.class)); qr.hasMoreElements();) {
            AuditRecord record = (AuditRecord) qr.nextElement();
            if (targetId.equals(record.getTargetID())) {
                records.add(record);
            }
        }
        return records;
    }

    @Test
    void exportDeleteImportMoveAndCadNameChangeAreRecorded() throws Exception {
        // All later operations in this test run as this saved user.
        SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("auditor")));
        WTChangeIssue issue = (WTChangeIssue) PersistenceHelper.manager.save(WTChangeIssue.newWTChangeIssue("Dented"));
        // The export comes before the delete so the document can be imported back afterwards.
        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(issue);
        PersistenceHelper.manager.delete(issue);
        IxbHelper.newImporter(null).doImport(List.of(doc));
        EPMDocument part = EPMDocument.newEPMDocument("AU-1", "Bracket", "bracket.prt");
        // The document gets a folder before it is saved, and a saved Drawer serves as that
        // location.
        FolderHelper.assignLocation(part, (Drawer) PersistenceHelper.manager.save(new Drawer()));
        part = (EPMDocument) PersistenceHelper.manager.save(part);
        WTValuedHashMap move = new WTValuedHashMap();
        // The map pairs the document with its new folder, a second saved Drawer, and changeFolder
        // moves it there.
        move.put(part, PersistenceHelper.manager.save(new Drawer()));
        FolderHelper.service.changeFolder(move);
        WTKeyedHashMap rename = new WTKeyedHashMap();
        rename.put(part, "bracket2.prt");
        // Only the CAD name change runs inside its own method context, which is unregistered in
        // finally.
        MethodContext context = new MethodContext((String) null, null);
        try {
            EPMCADNameHelper.changeCADName(rename);
        } finally {
            context.unregister();
        }

        List<String> keys = new ArrayList<>();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(AuditRecord.class)); qr.hasMoreElements();) {
            keys.add(((AuditRecord) qr.nextElement()).getEventKey());
        }
        // Keys are matched by suffix, so any prefix before the event class name is accepted; the
        // failure message lists every key found.
        for (String event : new String[] { "ExportSummaryEvent/SUMMARY_EVENT", "DeleteSummaryEvent/SUMMARY_EVENT", "ImportSummaryEvent/SUMMARY_EVENT",
                "FolderServiceEvent/POST_CHANGE_FOLDER", "EPMDocumentManagerEvent/PRE_CHANGE_CAD_NAME" }) {
            assertTrue(keys.stream().anyMatch(k -> k.endsWith(event)), event + " in " + keys);
        }
    }

    /**
     * The name and folder path are fixed, and both container accessors return null.
     */
    static class Drawer extends WTObject implements Cabinet {
        public String getName() { return "drawer"; }
        public String getFolderPath() { return "/drawer"; }
        public String getContainerName() { return null; }
        public wt.inf.container.WTContainerRef getContainerReference() { return null; }
    }
}
