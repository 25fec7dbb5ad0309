// Stand-in for the platform's cache of objects and filter states kept across the steps of an incremental navigation.
package wt.navigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.filter.FilterCache;

public class NavigationCache {

    private final Map<ObjectIdentifier, Persistable> objects = new HashMap<>();
    private final Map<String, FilterCache> filterCaches = new HashMap<>();

    /** Keeps the object under its identifier. */
    public void add(Persistable object) {
        objects.put(PersistenceHelper.getObjectIdentifier(object), object);
    }

    public boolean isCached(ObjectIdentifier id) {
        return objects.containsKey(id);
    }

    /** The stand-in keeps whole objects, so a cached object is inflated. */
    public boolean isInflated(ObjectIdentifier id) {
        return objects.get(id) != null;
    }

    public Collection getCachedObjects(Collection ids) {
        Collection<Persistable> out = new ArrayList<>();
        for (Object id : ids) {
            Persistable p = objects.get(id);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }

    public FilterCache getFilterCache(String key) {
        return filterCaches.get(key);
    }

    public void setFilterCache(String key, FilterCache cache) {
        filterCaches.put(key, cache);
    }
}
