// Stand-in for the platform's file vault settings, read from the local wt.properties.
package wt.fv;

import java.io.IOException;

import org.apache.log4j.Logger;

import wt.util.WTProperties;

public final class FvProperties {

    public static final boolean ALLOW_ENABLE_REPLRULE_NO_VAULT;
    public static final int READ_BUFFER_SIZE;
    public static final long FILE_SIZE_THRESHOLD;

    static {
        try {
            WTProperties p = WTProperties.getLocalProperties();
            ALLOW_ENABLE_REPLRULE_NO_VAULT = p.getProperty("wt.fv.allowEnableReplRuleNoVault", false);
            READ_BUFFER_SIZE = p.getProperty("wt.fv.readBufferSize", 8192);
            FILE_SIZE_THRESHOLD = p.getProperty("wt.fv.fileSizeThreshold", 0L);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private FvProperties() {
    }

    /** The file vault's information log. */
    public static Logger getInfoLogger() {
        return Logger.getLogger("wt.fv.info");
    }
}
