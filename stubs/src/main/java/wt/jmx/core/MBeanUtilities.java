// Stand-in for the platform's management bean utilities.
package wt.jmx.core;

import java.io.IOException;

import wt.util.WTProperties;

public class MBeanUtilities {

    /** The properties that configure management beans and caches: the local properties. */
    public static WTProperties getProperties() {
        try {
            return WTProperties.getLocalProperties();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
