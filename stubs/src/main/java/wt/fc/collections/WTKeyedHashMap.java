// Stand-in for the platform's hash map keyed by persistent objects.
package wt.fc.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.fc.Persistable;
import wt.fc.QueryKey;
import wt.fc.WTReference;

public class WTKeyedHashMap extends AbstractMap implements WTKeyedMap {

    /** key of the member -> [member as given, value] */
    final Map<Object, Object[]> map = new LinkedHashMap<>();

    public WTKeyedHashMap() {
    }

    public WTKeyedHashMap(int initialCapacity) {
    }

    /**
     * The key mask is ignored here, so every key is made by CollectionKeys.keyOf; the platform map
     * uses the mask to choose its key type.
     */
    public WTKeyedHashMap(int initialCapacity, int keyMask) {
    }

    /** A capacity that holds the number of mappings without growing. */
    public static int getInitialCapacity(int size) {
        return Math.max(16, (int) (size / 0.75f) + 1);
    }

    public WTReference getReference(Object key) {
        rekey();
        Object[] e = key == null ? null : map.get(CollectionKeys.keyOf(key));
        return e == null ? null : CollectionKeys.reference(e[0]);
    }

    public QueryKey getQueryKey(Object key) {
        rekey();
        Object k = key == null ? null : CollectionKeys.keyOf(key);
        return map.containsKey(k) ? (QueryKey) k : null;
    }

    public WTKeyedHashMap(Map m) {
        putAll(m);
    }

    private long seenInserts = -1;

    private void rekey() {
        long inserts = wt.pom.PersistentObjectManager.getPom().getInsertCount();
        if (inserts == seenInserts) {
            return;
        }
        seenInserts = inserts;
        for (Object k : map.keySet()) {
            if (k instanceof CollectionKeys.Unsaved && !CollectionKeys.isUnsaved(k)) {
                List<Object[]> all = new ArrayList<>(map.values());
                map.clear();
                for (Object[] e : all) {
                    map.put(CollectionKeys.keyOf(e[0]), e);
                }
                return;
            }
        }
    }

    public Object put(Object key, Object value) {
        rekey();
        Object[] old = map.put(CollectionKeys.keyOf(key), new Object[] { key, value });
        return old == null ? null : old[1];
    }

    public Object get(Object key) {
        rekey();
        Object[] e = key == null ? null : map.get(CollectionKeys.keyOf(key));
        return e == null ? null : e[1];
    }

    public boolean containsKey(Object key) {
        rekey();
        return key != null && map.containsKey(CollectionKeys.keyOf(key));
    }

    public Object remove(Object key) {
        rekey();
        Object[] e = key == null ? null : map.remove(CollectionKeys.keyOf(key));
        return e == null ? null : e[1];
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /** The keys; removing from it removes the mapping. */
    public WTSet wtKeySet() {
        rekey();
        WTHashSet keys = new WTHashSet() {
            private static final long serialVersionUID = 1L;

            public boolean remove(Object o) {
                WTKeyedHashMap.this.remove(o);
                return super.remove(o);
            }
        };
        for (Object[] e : map.values()) {
            keys.add(e[0]);
        }
        return keys;
    }

    /**
     * Returns a snapshot rather than the live view that java.util.Map.keySet requires: later puts
     * don't show in it, and of its changes only remove(Object) reaches the map, not clear.
     */
    public Set keySet() {
        return wtKeySet();
    }

    KeyedEntry entry(Object[] e) {
        return new KeyedEntry(e);
    }

    public Set entrySet() {
        rekey();
        return new AbstractSet() {
            public Iterator iterator() {
                Iterator<Object[]> it = map.values().iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return entry(it.next());
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }

            public int size() {
                return map.size();
            }
        };
    }

    class KeyedEntry implements WTEntry {
        final Object[] e;

        KeyedEntry(Object[] e) {
            this.e = e;
        }

        public Object getKey() {
            return CollectionKeys.reference(e[0]);
        }

        public WTReference getKeyRef() {
            return CollectionKeys.reference(e[0]);
        }

        public Persistable getKeyAsPersistable() {
            return CollectionKeys.persistable(e[0]);
        }

        public WTReference getKeyAsReference() {
            return getKeyRef();
        }

        public Object getValue() {
            return e[1];
        }

        public Object setValue(Object value) {
            Object old = e[1];
            e[1] = value;
            return old;
        }
    }
}
