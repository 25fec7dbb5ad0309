package wt.change2.ixb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import wt.change2.IssuePriority;
import wt.change2.WTChangeIssue;
import wt.facade.ixb.IxbDocument;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.IxbHelper;

/** A change issue exported by its handler and imported again. */
class ExpImpForWTChangeIssueTest {

    @Test
    void exportedIssueIsImportedAsNewIssue() throws Exception {
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue("Cracked housing");
        issue.setNumber("PR-100");
        issue.setDescription("The housing cracks below -20 C");
        issue.setIssuePriority(IssuePriority.toIssuePriority("HIGH"));
        issue = (WTChangeIssue) PersistenceHelper.manager.save(issue);

        IxbDocument doc = IxbHelper.newExporter(null, null, null, null).doExport(issue);
        PersistenceHelper.manager.delete(issue);
        List<Object> imported = IxbHelper.newImporter(null).doImport(List.of(doc));

        WTChangeIssue copy = (WTChangeIssue) imported.get(0);
        assertNotSame(issue, copy);
        assertTrue(PersistenceHelper.isPersistent(copy));
        assertEquals("PR-100", copy.getNumber());
        assertEquals("Cracked housing", copy.getName());
        assertEquals("The housing cracks below -20 C", copy.getDescription());
        assertEquals(IssuePriority.toIssuePriority("HIGH"), copy.getIssuePriority());
    }
}
