/*
 * Holds two lookup maps that are filled first from objects already loaded and then by find, so
 * that later get calls need no database access. ObjectCache keys persistent objects by their
 * identifier and loads missing ones one at a time. VersionCache keys the latest iteration of each
 * branch by class and branch id, and loads missing ones with one query per class. get returns null
 * for anything neither seeded nor found.
 */
package wt.epm.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionForeignKey;

/** Caches of persistent objects found by key, seeded with objects already at hand. */
public class EPMCache {

    /** Objects by object identifier. */
    public static class ObjectCache {
        private final Map<ObjectIdentifier, Persistable> objects = new HashMap<ObjectIdentifier, Persistable>();

        public ObjectCache() {
        }

        public ObjectCache(Collection seed) {
            for (Iterator i = seed.iterator(); i.hasNext();) {
                Object o = i.next();
                // Unsaved objects have no identifier and other elements are not persistable, so
                // both are skipped.
                if (o instanceof Persistable && PersistenceHelper.getObjectIdentifier((Persistable) o) != null) {
                    objects.put(PersistenceHelper.getObjectIdentifier((Persistable) o), (Persistable) o);
                }
            }
        }

        /** Loads the objects of the identifiers not cached yet. */
        public void find(Collection oids) throws WTException {
            for (Iterator i = oids.iterator(); i.hasNext();) {
                ObjectIdentifier oid = (ObjectIdentifier) i.next();
                // Null identifiers and ones already held are skipped, so each object is fetched at
                // most once per cache.
                if (oid != null && !objects.containsKey(oid)) {
                    objects.put(oid, PersistenceHelper.manager.refresh(oid));
                }
            }
        }

        public Persistable get(ObjectIdentifier oid) {
            return objects.get(oid);
        }
    }

    /** The latest iteration of each version (branch), by version key. */
    public static class VersionCache {
        private final Map<VersionForeignKey, Iterated> versions = new HashMap<VersionForeignKey, Iterated>();

        public VersionCache(Collection seed) {
            for (Iterator i = seed.iterator(); i.hasNext();) {
                Object o = i.next();
                // Only latest iterations are seeded, so an older iteration in the seed never
                // stands for its branch.
                if (o instanceof Iterated && ((Iterated) o).isLatestIteration()) {
                    versions.put(key((Iterated) o), (Iterated) o);
                }
            }
        }

        private static VersionForeignKey key(Iterated it) {
            return VersionForeignKey.newVersionForeignKey(it.getClass(), it.getBranchIdentifier());
        }

        /** Loads the latest iterations of the versions not cached yet; each class is queried once. */
        public void find(Collection keys) throws WTException {
            // Keeps each class's query result for the length of this call, so keys that share a
            // class reuse one query.
            Map<String, Collection> byClass = new HashMap<String, Collection>();
            for (Iterator i = keys.iterator(); i.hasNext();) {
                VersionForeignKey key = (VersionForeignKey) i.next();
                if (versions.containsKey(key)) {
                    continue;
                }
                Collection iterations = byClass.get(key.getClassname());
                if (iterations == null) {
                    try {
                        // The query has no criteria and loads every stored instance of the class;
                        // the loop below then picks the latest iteration on the key's branch. A
                        // key with no match stays absent, and get returns null for it.
                        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Class.forName(key.getClassname())));
                        byClass.put(key.getClassname(), iterations = qr.getObjectVectorIfc().getVector());
                    } catch (ClassNotFoundException e) {
                        throw new WTException(e);
                    }
                }
                for (Object o : iterations) {
                    Iterated it = (Iterated) o;
                    if (it.isLatestIteration() && it.getBranchIdentifier() == key.getBranchId()) {
                        versions.put(key, it);
                    }
                }
            }
        }

        public Persistable get(VersionForeignKey key) {
            return versions.get(key);
        }
    }
}
