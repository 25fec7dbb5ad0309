// Stand-in for the platform's static access to the session service.
package wt.session;

import java.util.Locale;

import wt.org.WTPrincipal;
import wt.util.WTException;

public class SessionHelper {

    public static final SessionManager manager = new SessionManager();

    public static WTPrincipal getPrincipal() throws WTException {
        return manager.getPrincipal();
    }

    public static Locale getLocale() {
        return manager.getLocale();
    }
}
