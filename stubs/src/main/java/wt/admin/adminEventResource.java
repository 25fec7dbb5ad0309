// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import java.util.ListResourceBundle;

/**
 * Display names of the events that domain policies can name, keyed by event key.
 */
public class adminEventResource extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
        return new Object[][] {
            { "PRE_CHANGE_DOMAIN", "Pre Change Domain" },
            { "POST_CHANGE_DOMAIN", "Change Domain" }
        };
    }
}
