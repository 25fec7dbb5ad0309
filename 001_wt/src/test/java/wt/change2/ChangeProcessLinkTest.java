/*
 * Checks that a change process link can be made and saved between two flexible issues.
 * Constructing one fails when either side isn't flexible, or when both sides are the same issue.
 */
package wt.change2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.util.WTRuntimeException;

/** A change process link joins two distinct flexible change items. */
class ChangeProcessLinkTest {

    static WTChangeIssue issue(String number, boolean flexible) throws Exception {
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue(number);
        // The same string is passed to the constructor and then set as the number; the flexible
        // flag is set before saving.
        issue.setNumber(number);
        issue.setFlexible(flexible);
        return (WTChangeIssue) PersistenceHelper.manager.save(issue);
    }

    @Test
    void onlyDistinctFlexibleItemsAreLinked() throws Exception {
        ChangeProcessLink link = ChangeProcessLink.newChangeProcessLink(issue("F-1", true), issue("F-2", true));
        assertTrue(PersistenceHelper.isPersistent(PersistenceHelper.manager.save(link)));
        assertThrows(WTRuntimeException.class, () -> ChangeProcessLink.newChangeProcessLink(issue("F-3", true), issue("F-4", false)));
        WTChangeIssue same = issue("F-5", true);
        assertThrows(WTRuntimeException.class, () -> ChangeProcessLink.newChangeProcessLink(same, same));
    }
}
