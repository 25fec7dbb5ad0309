// Stand-in for the platform's check whether spatial filtering is enabled.
package wt.spatial;

import wt.inf.container.WTContainerRef;
import wt.util.WTProperties;

public class SpatialFilterValidator {

    /** Whether spatial filtering is on (property wt.spatial.filter.enabled, on unless set false). */
    public static boolean isSpatialFilterEnabled(WTContainerRef container) {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.spatial.filter.enabled", true);
        } catch (java.io.IOException e) {
            return true;
        }
    }
}
