// Stand-in for the platform's helper of the persistent-object collections: empty collections, inflating, checks.
package wt.fc.collections;

import java.util.Iterator;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.util.WTException;

public final class CollectionsHelper {

    public static final WTCollection EMPTY_COLLECTION = new Empty();
    public static final WTSet EMPTY_SET = new Empty();
    public static final WTList EMPTY_LIST = new WTArrayList() {
        private static final long serialVersionUID = 1L;

        public boolean add(Object o) {
            throw new UnsupportedOperationException("Empty list");
        }
    };
    public static final WTKeyedMap EMPTY_KEYED_MAP = new EmptyMap();
    public static final WTValuedMap EMPTY_VALUED_MAP = new EmptyMap();

    /** Refreshes collections from the store. */
    public static final CollectionsManager manager = new CollectionsManager();

    private CollectionsHelper() {
    }

    private static final class Empty extends WTHashSet {
        private static final long serialVersionUID = 1L;

        public boolean add(Object o) {
            throw new UnsupportedOperationException("Empty collection");
        }
    }

    private static final class EmptyMap extends WTValuedHashMap {
        public Object put(Object key, Object value) {
            throw new UnsupportedOperationException("Empty map");
        }
    }

    /** Replaces the references of the collection by the stored objects. */
    public static void inflate(WTCollection c) throws WTException {
        c.inflate();
    }

    /** Replaces the referenced keys and values of the map by the stored objects. */
    public static void inflate(WTKeyedMap map) throws WTException {
        CollectionsServerHelper.inflate(map);
    }

    public static boolean isInflated(WTCollection c) {
        for (Iterator it = c.referenceIterator(); it.hasNext();) {
            Object r = it.next();
            if (r instanceof ObjectReference && !((ObjectReference) r).isInflated()) {
                return false;
            }
        }
        return true;
    }

    /** Throws when a member is not an instance of the class. */
    public static void validate(WTCollection c, Class type) throws WTException {
        for (Iterator it = c.referenceIterator(); it.hasNext();) {
            Class k = ((WTReference) it.next()).getReferencedClass();
            if (!type.isAssignableFrom(k)) {
                throw new WTException("Not a " + type.getName() + ": " + k.getName());
            }
        }
    }

    public static WTSet unmodifiableWTSet(WTSet set) {
        WTSet copy = new WTHashSet(set) {
            private static final long serialVersionUID = 1L;
            private boolean built = true; // not a constant: false while the copy is filled

            public boolean add(Object o) {
                if (built) {
                    throw new UnsupportedOperationException("Unmodifiable set");
                }
                return super.add(o);
            }

            public boolean remove(Object o) {
                throw new UnsupportedOperationException("Unmodifiable set");
            }
        };
        return copy;
    }

    public static WTList singletonWTList(Object member) {
        WTList list = new WTArrayList(1);
        list.add(member);
        return list;
    }

    public static WTKeyedMap unmodifiableWTKeyedMap(WTKeyedMap map) {
        return new WTKeyedHashMap(map) {
            private boolean built = true; // not a constant: false while the copy is filled

            public Object put(Object key, Object value) {
                if (built) {
                    throw new UnsupportedOperationException("Unmodifiable map");
                }
                return super.put(key, value);
            }

            public Object remove(Object key) {
                throw new UnsupportedOperationException("Unmodifiable map");
            }
        };
    }

    /** The members that are stored, or null when there are none (with nullIfEmpty). */
    public static WTSet getPersistedSubSet(WTCollection c, boolean nullIfEmpty) throws WTException {
        WTSet stored = getPersistedSubSet(c);
        return nullIfEmpty && stored.isEmpty() ? null : stored;
    }

    /** The members that are stored. */
    public static WTSet getPersistedSubSet(WTCollection c) throws WTException {
        WTSet stored = new WTHashSet();
        for (Object p : c.persistableCollection()) {
            if (PersistenceHelper.isPersistent(p)) {
                stored.add(p);
            }
        }
        return stored;
    }
}
