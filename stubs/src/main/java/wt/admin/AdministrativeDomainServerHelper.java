// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import wt.services.ServiceFactory;

/**
 * Server-side access to the domain service and domain path helpers.
 */
public class AdministrativeDomainServerHelper {

    public static final AdministrativeDomainManagerSvr manager = (AdministrativeDomainManagerSvr) ServiceFactory
            .getService(AdministrativeDomainManagerSvr.class);

    /**
     * Positions of the unescaped separators of path from start on, followed by their count in the
     * last slot: "/A/B" gives {0, 2, 2}. A separator after the escape character is skipped.
     */
    public static int[] findDomainPathSeparatorIndexes(String path, int start) {
        int[] found = new int[path.length() + 1];
        int count = 0;
        for (int i = start; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == AdministrativeDomainHelper.DOMAIN_PATH_ESC_CHAR) {
                i++;
            } else if (c == AdministrativeDomainHelper.DOMAIN_SEPARATOR_CHAR) {
                found[count++] = i;
            }
        }
        int[] result = new int[count + 1];
        System.arraycopy(found, 0, result, 0, count);
        result[count] = count;
        return result;
    }
}
