package wt.epm.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContained;
import wt.util.WTException;
import wt.vc.Iterated;

/**
 * Collection helpers of the EPM code. The methods take any of the collection forms the code
 * passes around: a WTCollection (whose elements are read as objects, not references), a
 * QueryResult, an Enumeration or any other Collection; references met in them are read as
 * the objects they refer to.
 */
public class EPMHelper {

    /** The elements: a WTCollection's objects, a QueryResult's rows as they are held. */
    public static Iterator getIterator(Object objects) {
        if (objects == null) return new ArrayList().iterator();
        if (objects instanceof QueryResult) return ((QueryResult) objects).getObjectVectorIfc().getVector().iterator();
        if (objects instanceof Enumeration) return java.util.Collections.list((Enumeration) objects).iterator();
        if (objects instanceof Map) return ((Map) objects).values().iterator();
        if (objects instanceof wt.fc.collections.WTCollection) {
            // a WTCollection holds references: its objects are given
            List list = new ArrayList();
            for (Object o : (Collection) objects) list.add(toObject(o));
            return list.iterator();
        }
        return ((Collection) objects).iterator();
    }

    /** The elements with each reference read as the object it refers to. */
    public static Iterator persistableIterator(Object objects) {
        List list = new ArrayList();
        for (Iterator i = getIterator(objects); i.hasNext();) list.add(toObject(i.next()));
        return list.iterator();
    }

    private static Object toObject(Object o) {
        return o instanceof WTReference ? ((WTReference) o).getObject() : o;
    }

    /** The collection's objects, as a list (references read as their objects). */
    public static List wrapWithPersistableIterator(Object objects) {
        return toVector(objects);
    }

    /** References to the collection's objects, as a list. */
    public static List wrapWithReferenceIterator(Object objects) throws WTException {
        List refs = new ArrayList();
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Object o = i.next();
            refs.add(o instanceof Persistable ? wt.fc.ObjectReference.newObjectReference((Persistable) o) : o);
        }
        return refs;
    }

    /** The elements that are instances of the type, in order. */
    public static <T> List<T> filterObjects(Collection<?> objects, Class<T> ofType) {
        List<T> list = new ArrayList<T>();
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Object o = i.next();
            if (ofType.isInstance(o)) list.add(ofType.cast(o));
        }
        return list;
    }

    /** True when some element is an instance of one of the classes. */
    public static boolean containsInstance(Object objects, Class[] classes) {
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Object o = i.next();
            for (Class c : classes) if (c.isInstance(o)) return true;
        }
        return false;
    }

    /** The element at position pos of each row. */
    public static <T> List<T> extractObjects(List<? extends Object[]> rows, int pos) {
        List<T> list = new ArrayList<T>(rows.size());
        for (Object[] row : rows) list.add((T) row[pos]);
        return list;
    }

    /** The masters of the iterations, and the masters among the elements. */
    public static WTCollection extractMasters(Object objects) {
        WTSet masters = new WTHashSet();
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Object o = i.next();
            masters.add(o instanceof Iterated ? ((Iterated) o).getMaster() : o);
        }
        return masters;
    }

    /** Each iteration keyed by its master; of several iterations of one master the last wins. */
    public static WTKeyedMap indexByMaster(Object iterations) {
        WTKeyedMap map = new WTKeyedHashMap();
        for (Iterator i = persistableIterator(iterations); i.hasNext();) {
            Iterated it = (Iterated) i.next();
            map.put(it.getMaster(), it);
        }
        return map;
    }

    /** Each object keyed by its object id (a Long). */
    public static Map indexById(Object objects) {
        Map map = new LinkedHashMap();
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Persistable p = (Persistable) i.next();
            map.put(getOID(p), p);
        }
        return map;
    }

    /** The object's id, null when it is not saved. */
    /** Whether the object (a document, or a folder) is kept in a personal cabinet, one outside any container. */
    public static boolean inPersonalCabinet(Object object) throws WTException {
        if (object instanceof wt.folder.Cabinet) {
            return ((wt.folder.Cabinet) object).getContainerReference() == null;
        }
        return wt.folder.FolderHelper.inPersonalCabinet(object);
    }

    public static Long getOID(Persistable object) {
        return PersistenceHelper.isPersistent(object) ? Long.valueOf(PersistenceHelper.getObjectIdentifier(object).getId()) : null;
    }

    /** The objects grouped by class name, in the order classes are first met. */
    public static Map sortByClass(Object objects) {
        Map map = new LinkedHashMap();
        for (Iterator i = persistableIterator(objects); i.hasNext();) {
            Object o = i.next();
            List list = (List) map.get(o.getClass().getName());
            if (list == null) map.put(o.getClass().getName(), list = new ArrayList());
            list.add(o);
        }
        return map;
    }

    public static QueryResult toQueryResult(Object objects) {
        return new QueryResult(new ObjectVector(toVector(objects)));
    }

    public static Vector toVector(Object objects) {
        Vector v = new Vector();
        for (Iterator i = persistableIterator(objects); i.hasNext();) v.add(i.next());
        return v;
    }

    /** The union of the collections. */
    public static WTSet addAll(Collection collections) {
        WTSet all = new WTHashSet();
        for (Object c : collections) if (c != null) all.addAll(toVector(c));
        return all;
    }

    /** The elements of a that are not in b. */
    public static Collection difference(Object a, Object b) {
        List bs = toVector(b);
        List diff = new ArrayList();
        for (Iterator i = persistableIterator(a); i.hasNext();) {
            Object o = i.next();
            if (!bs.contains(o)) diff.add(o);
        }
        return diff;
    }

    /** True when the collection holds its objects, not only references to them. */
    public static boolean isInflated(Object objects) {
        for (Iterator i = objects instanceof WTCollection ? ((WTCollection) objects).referenceIterator() : getIterator(objects); i.hasNext();) {
            Object o = i.next();
            if (o instanceof wt.fc.ObjectReference && !((wt.fc.ObjectReference) o).isInflated()) return false;
        }
        return true;
    }

    /**
     * The map of objects to values turned around: each value keyed to the set of objects that
     * had it. Objects without a value are left out (a value is a key of the result, so it can't
     * be null); the flag is not used.
     */
    public static WTKeyedMap invert(Map map, boolean skipNulls) throws WTException {
        WTKeyedMap inverted = new WTKeyedHashMap();
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object value = toObject(e.getValue());
            if (value == null) continue;
            WTSet set = (WTSet) inverted.get(value);
            if (set == null) inverted.put(value, set = new WTHashSet());
            set.add(toObject(e.getKey()));
        }
        return inverted;
    }

    /**
     * Moves each object of the map to the container of the folder it is mapped to, and saves it.
     * @return the moved objects
     */
    public static WTCollection moveToAnotherContainer(Map objectToFolder) throws WTException {
        WTCollection moved = new WTArrayList();
        for (Iterator i = objectToFolder.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Object o = toObject(e.getKey()), folder = toObject(e.getValue());
            if (o instanceof WTContained && folder instanceof WTContained) {
                try {
                    ((WTContained) o).setContainerReference(((WTContained) folder).getContainerReference());
                } catch (wt.util.WTPropertyVetoException x) {
                    throw new WTException(x);
                }
            }
            moved.add(PersistenceHelper.manager.modify((Persistable) o));
        }
        return moved;
    }
}
