// Stand-in for the platform's access to the one service host of this process.
package wt.services;

public class ManagerServiceFactory {

    /** Prints each dispatch when the system property wt.services.verboseEvents is true. */
    public static final boolean VERBOSE_EVENTS = Boolean.getBoolean("wt.services.verboseEvents");

    private static ManagerService defaultService;

    /** Creates the host on first use and starts the services named in wt/services/service.properties. */
    public static synchronized ManagerService getDefault() {
        if (defaultService == null) {
            defaultService = new ManagerService();
            defaultService.startAll();
        }
        return defaultService;
    }
}
