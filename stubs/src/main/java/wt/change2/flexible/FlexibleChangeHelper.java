// Stand-in for the platform's flexible change helper: whether the site runs flexible or legacy change management.
package wt.change2.flexible;

import java.io.IOException;

import wt.util.WTException;
import wt.util.WTProperties;

public class FlexibleChangeHelper {

    /** Flexible change management when the site property wt.change2.flexibleChange is true. */
    public boolean isFlexibleMode() throws WTException {
        try {
            return Boolean.parseBoolean(WTProperties.getLocalProperties().getProperty("wt.change2.flexibleChange"));
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    public boolean isLegacyMode() throws WTException {
        return !isFlexibleMode();
    }
}
