/*
 * Tests the change template service through ChangeTemplateHelper.service, using change issues
 * saved with a template flag. The first test checks three things: getTemplates(null) includes a
 * templated issue and leaves out a plain one, a second setDefaultTemplate call takes the default
 * away from the first issue, and a non-templated issue is refused with WTException. The second
 * test unsets a default and then asks about an issue that was never saved.
 */
package wt.change2.templates;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import wt.change2.WTChangeIssue;
import wt.enterprise.TemplateInfo;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/** The change template service, got from ServiceFactory, on change issues saved in the stand-in store. */
class StandardChangeTemplateServiceTest {

    /**
     * Gives the issue a number equal to its name and a TemplateInfo carrying the flag, then
     * returns the saved object so the later contains checks compare against it.
     */
    static WTChangeIssue issue(String name, boolean templated) throws Exception {
        WTChangeIssue issue = WTChangeIssue.newWTChangeIssue(name);
        issue.setNumber(name);
        TemplateInfo template = new TemplateInfo();
        template.setTemplated(templated);
        issue.setTemplate(template);
        return (WTChangeIssue) PersistenceHelper.manager.save(issue);
    }

    @Test
    void oneDefaultTemplatePerContainerAndType() throws Exception {
        WTChangeIssue first = issue("TPL-1", true);
        WTChangeIssue second = issue("TPL-2", true);
        WTChangeIssue plain = issue("PR-7", false);

        assertTrue(ChangeTemplateHelper.service.getTemplates(null).contains(first));
        assertFalse(ChangeTemplateHelper.service.getTemplates(null).contains(plain));
        // Both issues are built the same way, so by the test's name they share one container and
        // type; setting second afterwards must leave first no longer the default.
        ChangeTemplateHelper.service.setDefaultTemplate(first);
        ChangeTemplateHelper.service.setDefaultTemplate(second);
        assertFalse(ChangeTemplateHelper.service.isDefaultTemplate(first));
        assertTrue(ChangeTemplateHelper.service.isDefaultTemplate(second));
        assertThrows(WTException.class, () -> ChangeTemplateHelper.service.setDefaultTemplate(plain));
    }

    @Test
    void unsavedIssueIsNoDefaultOnceTheDefaultIsUnset() throws Exception {
        WTChangeIssue template = issue("TPL-3", true);
        ChangeTemplateHelper.service.setDefaultTemplate(template);
        assertTrue(ChangeTemplateHelper.service.unsetDefaultTemplate(template));
        // The issue asked about here is newly made and never saved; after the unset the answer
        // must be false.
        assertFalse(ChangeTemplateHelper.service.isDefaultTemplate(WTChangeIssue.newWTChangeIssue("Draft")));
    }
}
