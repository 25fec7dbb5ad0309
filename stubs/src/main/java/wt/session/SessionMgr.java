// Stand-in for the platform's older static access to the session principal.
package wt.session;

import wt.org.WTPrincipal;
import wt.util.WTException;

public class SessionMgr {

    public static WTPrincipal getPrincipal() throws WTException {
        return SessionHelper.manager.getPrincipal();
    }
}
