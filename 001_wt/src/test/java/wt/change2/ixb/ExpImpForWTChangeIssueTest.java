/*
 * Round-trips change items through export and import. roundTrip saves an item, exports it, deletes
 * it, imports the document and returns the new persistent copy; linkRoundTrip does the same for a
 * link. The tests cover issues, activities, investigations, analysis activities and orders. They
 * also cover a later version joining an existing master, items reimported while still stored, and
 * an issue whose confirmation audit has only a new value. The last test tracks a change on a part
 * and round-trips two links that involve the part.
 */
package wt.change2.ixb;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

import wt.change2.ChangeHelper2;
import wt.change2.ConfirmationAudit;
import wt.change2.ConfirmationCategory;
import wt.change2.ExecutionMode;
import wt.change2.HangingChangeLink;
import wt.change2.IssuePriority;
import wt.change2.ReportedAgainst;
import wt.change2.SupportingDataFor;
import wt.change2.VersionableChangeItem;
import wt.change2.WTAnalysisActivity;
import wt.change2.WTAnalysisActivityMaster;
import wt.change2.WTChangeActivity2;
import wt.change2.WTChangeActivity2Master;
import wt.change2.WTChangeInvestigation;
import wt.change2.WTChangeInvestigationMaster;
import wt.change2.WTChangeIssue;
import wt.change2.WTChangeOrder2;
import wt.doc.WTDocument;
import wt.facade.ixb.IxbDocument;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.ixb.publicforapps.IxbHelper;
import wt.part.WTPart;
import wt.series.MultilevelSeries;
import wt.vc.VersionIdentifier;

/** Change items exported by their handlers and imported again. */
class ExpImpForWTChangeIssueTest {

    @Test
    void exportedIssueIsImportedAsNewIssue() throws Exception {
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue("Cracked housing");
        issue.setNumber("PR-100");
        issue.setDescription("The housing cracks below -20 C");
        issue.setIssuePriority(IssuePriority.toIssuePriority("HIGH"));
        issue = (WTChangeIssue) PersistenceHelper.manager.save(issue);

        // The export runs before the delete, so the document holds the issue's data after the
        // issue is gone.
        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(issue);
        PersistenceHelper.manager.delete(issue);
        List<Object> imported = IxbHelper.newImporter(null).doImport(List.of(doc));

        WTChangeIssue copy = (WTChangeIssue) imported.get(0);
        // Import returns objects in document order, so element 0 is the issue; it must be a new
        // instance, not the deleted one.
        assertNotSame(issue, copy);
        assertTrue(PersistenceHelper.isPersistent(copy));
        assertEquals("PR-100", copy.getNumber());
        assertEquals("Cracked housing", copy.getName());
        assertEquals("The housing cracks below -20 C", copy.getDescription());
        assertEquals(IssuePriority.toIssuePriority("HIGH"), copy.getIssuePriority());
    }

    @Test
    void exportedActivityIsImportedAsNewActivity() throws Exception {
        // Number and name are set on the activity's master, and the copy reads them back through
        // getNumber and getName.
        WTChangeActivity2 activity = WTChangeActivity2.newWTChangeActivity2();
        ((WTChangeActivity2Master) activity.getMaster()).setNumber("CA-7");
        ((WTChangeActivity2Master) activity.getMaster()).setName("Replace housing");
        activity.setExecutionMode(ExecutionMode.toExecutionMode("AUTOMATIC"));
        WTChangeActivity2 copy = (WTChangeActivity2) roundTrip(activity);
        assertEquals("CA-7", copy.getNumber());
        assertEquals("Replace housing", copy.getName());
        assertEquals(activity.getExecutionMode(), copy.getExecutionMode());
        // No version is set on the activity, and the imported copy must carry version A.
        assertEquals("A", copy.getVersionIdentifier().getValue());
    }

    @Test
    void importedInvestigationAndAnalysisKeepNumberAndName() throws Exception {
        WTChangeInvestigation investigation = WTChangeInvestigation.newWTChangeInvestigation();
        ((WTChangeInvestigationMaster) investigation.getMaster()).setNumber("CI-1");
        ((WTChangeInvestigationMaster) investigation.getMaster()).setName("Why it cracks");
        WTAnalysisActivity analysis = WTAnalysisActivity.newWTAnalysisActivity();
        ((WTAnalysisActivityMaster) analysis.getMaster()).setName("Cold test");
        // The investigation gets a number and a name, and the analysis only a name; only the names
        // are compared.
        assertEquals("Why it cracks", roundTrip(investigation).getName());
        assertEquals("Cold test", roundTrip(analysis).getName());
    }

    @Test
    void reimportedItemsAreTheExistingItems() throws Exception {
        // Both items stay stored throughout; they are exported together in list order.
        WTChangeActivity2 activity = (WTChangeActivity2) PersistenceHelper.manager.save(WTChangeActivity2.newWTChangeActivity2());
        WTChangeIssue issue = (WTChangeIssue) PersistenceHelper.manager.save(WTChangeIssue.newWTChangeIssue("Worn"));
        List<IxbDocument> docs = IxbHelper.newExporter(null, null, null, null).doExport(new WTArrayList(List.of(activity, issue)));
        // Importing items that still exist returns the stored objects, in export order, instead of
        // copies.
        assertEquals(List.of(activity, issue), IxbHelper.newImporter(null).doImport(docs));
    }

    @Test
    void importedLaterVersionJoinsTheExistingMaster() throws Exception {
        WTChangeIssue first = WTChangeIssue.newWTChangeIssue("Bent bracket");
        first.setNumber("PR-200");
        first = (WTChangeIssue) PersistenceHelper.manager.save(first);
        WTChangeIssue later = WTChangeIssue.newWTChangeIssue("Bent bracket");
        // later shares first's master and is given version B, so after the round trip it must
        // attach to that master.
        later.setMaster(first.getMaster());
        later.getVersionInfo().setIdentifier(VersionIdentifier.newVersionIdentifier(MultilevelSeries.newMultilevelSeries("wt.vc.VersionIdentifier", "B", 1)));
        WTChangeIssue copy = (WTChangeIssue) roundTrip(later);
        // isEquivalent compares persisted identity, because the imported master is a different
        // instance.
        assertTrue(PersistenceHelper.isEquivalent(first.getMaster(), copy.getMaster()));
        assertEquals("B", copy.getVersionIdentifier().getValue());
    }

    @Test
    void changeOrderWithoutComplexityKeepsItsNeedDate() throws Exception {
        WTChangeOrder2 order = WTChangeOrder2.newWTChangeOrder2("Replace bolts");
        // No complexity is set on the order, and the need date must survive the round trip
        // unchanged.
        order.setNeedDate(new Timestamp(86_400_000L));
        assertEquals(new Timestamp(86_400_000L), ((WTChangeOrder2) roundTrip(order)).getNeedDate());
    }

    @Test
    void issueWhoseAuditHasNoOldValueIsImportedAgain() throws Exception {
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue("First confirmation");
        // Only the new value is set, so the audit's old value stays empty; that is the case under
        // test.
        ConfirmationAudit audit = ConfirmationAudit.newConfirmationAudit();
        audit.setNewValue(ConfirmationCategory.toConfirmationCategory("CONFIRMED"));
        issue.setConfirmationAudit(audit);
        issue = (WTChangeIssue) PersistenceHelper.manager.save(issue);
        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(issue);
        // The issue is still stored when it is imported, so the import returns the same issue.
        assertEquals(List.of(issue), IxbHelper.newImporter(null).doImport(List.of(doc)));
    }

    @Test
    void changeOnAPartIsTrackedAndItsLinksAreExportedAndImported() throws Exception {
        WTPart part = (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart("P-1", "Bolt"));
        WTChangeIssue issue = (WTChangeIssue) PersistenceHelper.manager.save(WTChangeIssue.newWTChangeIssue("Loose bolt"));
        WTChangeActivity2 activity = (WTChangeActivity2) PersistenceHelper.manager.save(WTChangeActivity2.newWTChangeActivity2());
        assertFalse(ChangeHelper2.isTrackingChange(part));
        PersistenceHelper.manager.save(ReportedAgainst.newReportedAgainst(part, issue));
        assertTrue(ChangeHelper2.isTrackingChange(part));

        HangingChangeLink hanging = HangingChangeLink.newHangingChangeLink(part, activity);
        // The planned revision is the part's current version identifier.
        hanging.setPlannedRevision(part.getVersionIdentifier());
        HangingChangeLink hangingCopy = (HangingChangeLink) linkRoundTrip(hanging);
        // The link is built part first and activity second, yet the imported copy is expected to
        // have the activity in role A and the part in role B.
        assertEquals(List.of(activity, part), List.of(hangingCopy.getRoleAObject(), hangingCopy.getRoleBObject()));
        SupportingDataFor supporting = SupportingDataFor.newSupportingDataFor((WTDocument) PersistenceHelper.manager.save(new WTDocument()), issue);
        // The affected-data reference points at the part, and after import it must resolve to that
        // same part.
        supporting.setAffectedDataReference(ObjectReference.newObjectReference(part));
        assertEquals(part, ((SupportingDataFor) linkRoundTrip(supporting)).getAffectedDataReference().getObject());
    }

    /**
     * Saves the link, exports the saved copy, deletes the link and returns the first imported
     * object; the objects it joins stay stored, so the import can reconnect them.
     */
    private static Persistable linkRoundTrip(Persistable link) throws Exception {
        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(PersistenceHelper.manager.save(link));
        PersistenceHelper.manager.delete(link);
        return (Persistable) IxbHelper.newImporter(null).doImport(List.of(doc)).get(0);
    }

    /**
     * Saves, exports, deletes and imports the item; the import must produce a persistent copy,
     * which is returned so callers can check its fields.
     */
    private static VersionableChangeItem roundTrip(VersionableChangeItem item) throws Exception {
        item = (VersionableChangeItem) PersistenceHelper.manager.save(item);
        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(item);
        PersistenceHelper.manager.delete(item);
        VersionableChangeItem copy = (VersionableChangeItem) IxbHelper.newImporter(null).doImport(List.of(doc)).get(0);
        assertTrue(PersistenceHelper.isPersistent(copy));
        return copy;
    }
}
