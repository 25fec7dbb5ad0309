// Stand-in for the platform's record of the installed products: the site property wt.installed.<product>.
package wt.util;

import java.io.IOException;

public final class InstalledProperties {

    private InstalledProperties() {
    }

    public static boolean isInstalled(String product) {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.installed." + product, false);
        } catch (IOException e) {
            return false;
        }
    }
}
