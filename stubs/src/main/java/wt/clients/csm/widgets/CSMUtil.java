// Stand-in for the platform's helpers of the classification (CSM) admin clients.
package wt.clients.csm.widgets;

public class CSMUtil {

    /** The home page of the classification admin clients, under the server's codebase when known. */
    public static String getSFHomePage() {
        String codebase = System.getProperty("wt.server.codebase");
        return (codebase == null ? "" : codebase + "/") + "wt/clients/csm/SFHome.html";
    }
}
