// Stand-in for the platform's hash set of persistent objects keyed by object identifier.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectVectorIfc;
import wt.fc.QueryResult;

public class WTHashSet extends AbstractWTCollection implements WTSet {

    private static final long serialVersionUID = 1L;

    /**
     * Members iterate in insertion order in this stub; the platform hash set promises no order, so
     * code shouldn't rely on it.
     */
    private final Map<Object, Object> map = new LinkedHashMap<>();

    public WTHashSet() {
    }

    public WTHashSet(int initialCapacity) {
    }

    public WTHashSet(int initialCapacity, int keyMask) {
        this.keyMask = keyMask;
    }

    public WTHashSet(Collection c) {
        addAll(c);
    }

    public WTHashSet(Collection c, int keyMask) {
        this.keyMask = keyMask;
        addAll(c);
    }

    public WTHashSet(QueryResult qr) {
        addAll(elementsOf(qr));
    }

    public WTHashSet(ObjectVectorIfc ov) {
        addAll(ov.getVector());
    }

    /** Keys of members saved since they were added are brought up to date. */
    private long seenInserts = -1;

    private void rekey() {
        long inserts = wt.pom.PersistentObjectManager.getPom().getInsertCount();
        if (inserts == seenInserts) {
            return;
        }
        seenInserts = inserts;
        boolean stale = false;
        for (Object k : map.keySet()) {
            if (k instanceof CollectionKeys.Unsaved && !CollectionKeys.isUnsaved(k)) {
                stale = true;
                break;
            }
        }
        if (stale) {
            List<Object> all = new ArrayList<>(map.values());
            map.clear();
            for (Object m : all) {
                map.put(CollectionKeys.keyOf(m), m);
            }
        }
    }

    List<Object> members() {
        rekey();
        return new ArrayList<>(map.values());
    }

    AbstractWTCollection newEmpty() {
        return new WTHashSet();
    }

    public java.util.Iterator iterator() {
        rekey();
        return over(map.values().iterator(), false);
    }

    public java.util.Iterator persistableIterator() {
        rekey();
        return over(map.values().iterator(), true);
    }

    public void inflate() {
        rekey();
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            e.setValue(CollectionKeys.persistable(e.getValue()));
        }
    }

    public void deflate() {
        rekey();
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            e.setValue(CollectionKeys.reference(e.getValue()));
        }
    }

    public int size() {
        return map.size();
    }

    public boolean add(Object o) {
        rekey();
        Object k = CollectionKeys.keyOf(o);
        if (map.containsKey(k)) {
            return false;
        }
        map.put(k, o);
        return true;
    }

    boolean relink(Object m) {
        rekey();
        map.put(CollectionKeys.keyOf(m), m);
        return true;
    }

    public boolean contains(Object o) {
        rekey();
        return o != null && map.containsKey(CollectionKeys.keyOf(o));
    }

    public boolean remove(Object o) {
        rekey();
        return o != null && map.remove(CollectionKeys.keyOf(o)) != null;
    }

    public void clear() {
        map.clear();
    }

    /**
     * Accepts any WTCollection of the same size and members, lists included, whereas
     * java.util.Set.equals matches only other sets.
     */
    public boolean equals(Object o) {
        if (!(o instanceof WTCollection) || ((WTCollection) o).size() != size()) {
            return false;
        }
        return containsAll((WTCollection) o);
    }

    public int hashCode() {
        rekey();
        return map.keySet().hashCode();
    }
}
