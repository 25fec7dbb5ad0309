/*
 * Checks that saving a ReportedAgainst link between a part and a change issue turns
 * isTrackingChange for that part from false to true.
 */
package wt.change2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.part.WTPart;

/** A part is tracked by a change once a change issue is reported against it. */
class TrackingChangeTest {

    @Test
    void partReportedAgainstIsTracked() throws Exception {
        WTPart part = WTPart.newWTPart("TRK-1", "bracket");
        // The master is saved before the part, and the saved part replaces the local so the link
        // refers to the persisted copy.
        PersistenceHelper.manager.save(part.getMaster());
        part = (WTPart) PersistenceHelper.manager.save(part);
        assertFalse(ChangeHelper2.isTrackingChange(part));
        WTChangeIssue issue = (WTChangeIssue) PersistenceHelper.manager.save(WTChangeIssue.newWTChangeIssue("TRK issue"));
        PersistenceHelper.manager.save(ReportedAgainst.newReportedAgainst(part, issue));
        assertTrue(ChangeHelper2.isTrackingChange(part));
    }
}
