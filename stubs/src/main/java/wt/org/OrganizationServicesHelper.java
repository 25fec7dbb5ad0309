// Stand-in for the platform's static access to the organization service.
package wt.org;

public class OrganizationServicesHelper {

    /** MethodContext key of the container in which an import resolves principals. */
    public static final String IXB_CONTAINER_REFERENCE = "wt.org.OrganizationServicesHelper.IXB_CONTAINER_REFERENCE";

    public static final OrganizationServicesManager manager = new OrganizationServicesManager();

    public static boolean isInternalOrganization(WTOrganization organization) {
        return organization != null && organization.isInternal();
    }
}
