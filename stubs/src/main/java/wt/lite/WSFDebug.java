// Stand-in for the platform's debug switches of the lite object packages (system properties wt.lite.debug.<package>).
package wt.lite;

public class WSFDebug {

    public static final boolean CSM_NAVIGATION_LITENAVIGATION = Boolean.getBoolean("wt.lite.debug.csm.navigation.litenavigation");

    public static final boolean CLIENTS_CSM_NAVIGATION = Boolean.getBoolean("wt.lite.debug.clients.csm.navigation");

    public static final boolean CLIENTS_IBA_DEFINITION = Boolean.getBoolean("wt.lite.debug.clients.iba.definition");
}
