// Stand-in for the platform's master site settings, read from the local wt.properties.
package wt.fv.master;

import java.io.IOException;

import wt.util.WTProperties;

public final class MasterProperties {

    /** User agents (comma separated) answered with an error status rather than an exception. */
    public static final String SUPPORTED_BROWSERS;
    /** Above 0, content of other sites is pulled and cached here on download. */
    public static final int ADHOC_CACHING_FLAG;

    static {
        try {
            WTProperties p = WTProperties.getLocalProperties();
            SUPPORTED_BROWSERS = p.getProperty("wt.fv.master.supportedBrowsers", "Mozilla,MSIE");
            ADHOC_CACHING_FLAG = p.getProperty("wt.fv.master.adhocCaching", 0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private MasterProperties() {
    }
}
