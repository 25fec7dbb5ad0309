// Stand-in for the platform's server-side session service: whether access control is enforced on this thread.
package wt.session;

public class SessionServerManager {

    private final ThreadLocal<Boolean> accessEnforced = ThreadLocal.withInitial(() -> Boolean.TRUE);

    public boolean isAccessEnforced() {
        return accessEnforced.get();
    }

    /** Returns the previous setting, for the caller to restore. */
    public boolean setAccessEnforced(boolean enforced) {
        boolean old = accessEnforced.get();
        accessEnforced.set(enforced);
        return old;
    }
}
