// Stand-in for the platform's name/value properties kept in the datastore; kept in memory for the life of the process.
package wt.fc.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wt.util.WTException;

public class PersistedProperty {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    /** The value saved under the name, or null. */
    public static String queryValue(String name) throws WTException {
        return VALUES.get(name);
    }

    public static void save(String name, String value) throws WTException {
        VALUES.put(name, value);
    }
}
