// Stand-in for the platform's session service: the current principal and locale of the calling thread.
package wt.session;

import java.util.Locale;

import wt.method.RemoteMethodServer;
import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.util.WTException;

public class SessionManager {

    private final InheritableThreadLocal<WTPrincipal> principal = new InheritableThreadLocal<>();
    private final InheritableThreadLocal<Locale> locale = new InheritableThreadLocal<>();

    /**
     * The principal set for this thread; when none was set, the user who logged in through
     * RemoteMethodServer.setUserName (else the operating system user): the saved WTUser of that
     * name, saved on first use when the store has none.
     */
    public WTPrincipal getPrincipal() throws WTException {
        WTPrincipal current = principal.get();
        if (current != null) {
            return current;
        }
        String name = RemoteMethodServer.getDefault().getUserName();
        if (name == null) {
            name = System.getProperty("user.name");
        }
        return OrganizationServicesHelper.manager.getUser(name);
    }

    /** Makes the principal current for this thread and the threads it starts; null restores the default. */
    public WTPrincipal setPrincipal(WTPrincipal newPrincipal) {
        WTPrincipal old = principal.get();
        principal.set(newPrincipal);
        return old;
    }

    public Locale getLocale() {
        Locale current = locale.get();
        return current != null ? current : Locale.getDefault();
    }

    public void setLocale(Locale newLocale) {
        locale.set(newLocale);
    }
}
