// Stand-in for the platform's election of the master cache server in a highly available cluster (wt.cache.master.ha.enabled); the stand-in's one process is the master.
package wt.manager;

import java.io.IOException;

import wt.util.WTProperties;

public class CacheMasterNegotiator {

    public static boolean isHAClusterMastershipEnabled() {
        try {
            return WTProperties.getLocalProperties().getProperty("wt.cache.master.ha.enabled", false);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isMaster() {
        return RemoteServerManager.ServerFlag;
    }
}
