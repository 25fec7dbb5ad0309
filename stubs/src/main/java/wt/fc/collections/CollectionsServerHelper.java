// Stand-in for the platform's server-side helper of the persistent-object collections.
package wt.fc.collections;

import java.util.Map;

import wt.fc.WTReference;
import wt.util.WTException;

public final class CollectionsServerHelper {

    private CollectionsServerHelper() {
    }

    public static void inflate(WTCollection c) throws WTException {
        c.inflate();
    }

    /** Inflates the keys, and the values where they are collections or references. */
    public static void inflate(WTKeyedMap map) throws WTException {
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getValue() instanceof WTCollection) {
                ((WTCollection) e.getValue()).inflate();
            } else if (e.getValue() instanceof WTReference) {
                e.setValue(((WTReference) e.getValue()).getObject());
            }
        }
    }
}
