// Stand-in for the platform's factory of storage managers by mount type; every mount type is kept in local files.
package wt.objectstorage;

import java.util.HashMap;
import java.util.Map;

public class ContentManagerFactory {

    private static final Map<String, ContentManager> MANAGERS = new HashMap<>();

    /** The mount type of folders that name none: wt.objectstorage.defaultMountType (default "Local"). */
    public static String getDefaultMountType() {
        return System.getProperty("wt.objectstorage.defaultMountType", "Local");
    }

    public static synchronized ContentManager getContentManager(String mountType) {
        return MANAGERS.computeIfAbsent(mountType == null ? getDefaultMountType() : mountType, ContentManager::new);
    }
}
