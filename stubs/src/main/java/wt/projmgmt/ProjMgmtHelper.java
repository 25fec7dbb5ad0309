// Stand-in for the platform's project management helper: the project management service.
package wt.projmgmt;

public class ProjMgmtHelper {

    public static final ProjMgmtService service = new ProjMgmtService();
}
