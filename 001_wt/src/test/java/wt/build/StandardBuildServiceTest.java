/*
 * Tests the build service on parts with and without a build rule. Without a rule, buildTarget
 * throws NoRulesToBuildException, and its message contains the part number. With a rule from a
 * verified CAD document, the built part is checked out and back in. The single rule and the build
 * history must then point to the checked-in iteration. The second test runs under a method context
 * named "checkin", with a saved session user.
 */
package wt.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.vc.wip.WorkInProgressHelper;

/** The build service refuses to build a part that no build rule builds, naming the part. */
class StandardBuildServiceTest {

    @Test
    void partWithoutBuildRuleIsNotBuilt() throws Exception {
        WTPart part = (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart("NORULE-1", "no rule"));
        NoRulesToBuildException e = assertThrows(NoRulesToBuildException.class, () -> BuildHelper.service.buildTarget(part));
        // The message is also passed as the failure text, so a failed check shows what the message
        // actually said.
        assertTrue(e.getLocalizedMessage().contains("NORULE-1"), e.getLocalizedMessage());
    }

    /** A built part checks out and in: the rule the working copy got is left, on the checked-in iteration, which has the build history too. */
    @Test
    void partWithBuildRuleChecksIn() throws Exception {
        // The context exists before any service call and is unregistered in finally, even on
        // failure.
        MethodContext context = new MethodContext("checkin", null);
        try {
            SessionHelper.manager.setPrincipal((WTUser) PersistenceHelper.manager.save(WTUser.newWTUser("builder")));
            EPMDocument doc = EPMDocument.newEPMDocument("RULE-1", "rule.prt", "rule.prt");
            doc.setVerified(true);
            doc = (EPMDocument) PersistenceHelper.manager.save(doc);
            WTPart part = (WTPart) PersistenceHelper.manager.save(WTPart.newWTPart("RULE-1", "rule.prt"));
            EPMBuildRule rule = EPMBuildRule.newEPMBuildRule(doc, part, 7);
            rule.setUniqueID(11);
            PersistenceHelper.manager.save(rule);
            // buildTarget returns the built part, which replaces the local so the checkout acts on
            // it.
            part = (WTPart) BuildHelper.service.buildTarget(part);

            // Checkout takes a collection, so the part is wrapped in a list; the working copy is
            // then fetched from the service.
            WorkInProgressHelper.service.checkout(new WTArrayList(Arrays.asList(part)), null, "", false);
            WTPart working = (WTPart) WorkInProgressHelper.service.workingCopyOf(part);
            // checkin also takes a collection; the first element of its result is the new
            // checked-in iteration.
            WTPart checkedIn = (WTPart) WorkInProgressHelper.service.checkin(new WTArrayList(Arrays.asList(working)), "").nextElement();

            QueryResult rules = PersistenceHelper.manager.find(new QuerySpec(EPMBuildRule.class));
            // Exactly one rule after checkin means the rule was moved to the new iteration, not
            // copied to it.
            assertEquals(1, rules.size());
            assertEquals(checkedIn, ((EPMBuildRule) rules.nextElement()).getBuildTarget());
            assertEquals(1, PersistenceHelper.manager.navigate(checkedIn, EPMBuildHistory.BUILT_BY_ROLE, EPMBuildHistory.class, false).size());
        } finally {
            context.unregister();
        }
    }
}
