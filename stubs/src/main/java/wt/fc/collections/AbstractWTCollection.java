// Stand-in for the platform's collection member bookkeeping, shared by WTHashSet and WTArrayList.
package wt.fc.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.util.WTException;

abstract class AbstractWTCollection extends AbstractCollection implements WTCollection {

    /** Members as added (persistable, reference or identifier), in order. */
    abstract List<Object> members();

    abstract AbstractWTCollection newEmpty();

    static Collection elementsOf(QueryResult qr) {
        List<Object> all = new ArrayList<>();
        if (qr != null) {
            all.addAll(qr.getObjectVectorIfc().getVector());
        }
        return all;
    }

    public boolean addAll(QueryResult qr) {
        return addAll(elementsOf(qr));
    }

    public Iterator iterator() {
        return over(members().iterator(), false);
    }

    /** Each member of it as a reference, or as the object itself; remove() drops the member from it. */
    Iterator over(Iterator<Object> it, boolean persistables) {
        return new Iterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return persistables ? CollectionKeys.persistable(it.next()) : CollectionKeys.reference(it.next());
            }

            public void remove() {
                it.remove();
                removed();
            }
        };
    }

    void removed() {
    }

    public Iterator persistableIterator() {
        return over(members().iterator(), true);
    }

    public Iterator referenceIterator() {
        return iterator();
    }

    private List<Object> ofClass(Class type, boolean includeSubclasses) {
        List<Object> found = new ArrayList<>();
        for (Object m : members()) {
            Class<?> c = memberClass(m);
            if (includeSubclasses ? type.isAssignableFrom(c) : type == c) {
                found.add(m);
            }
        }
        return found;
    }

    public Iterator persistableIterator(Class type, boolean includeSubclasses) {
        List<Object> found = ofClass(type, includeSubclasses);
        found.replaceAll(CollectionKeys::persistable);
        return found.iterator();
    }

    public Iterator referenceIterator(Class type, boolean includeSubclasses) {
        List<Object> found = ofClass(type, includeSubclasses);
        found.replaceAll(CollectionKeys::reference);
        return found.iterator();
    }

    public Iterator classIterator() {
        java.util.Set<Class> classes = new java.util.LinkedHashSet<>();
        for (Object m : members()) {
            classes.add(memberClass(m));
        }
        return classes.iterator();
    }

    int keyMask = 1;

    public int getKeyMask() {
        return keyMask;
    }

    public boolean isEnabled(int keyType) {
        return (keyMask & keyType) != 0;
    }

    public boolean connect(Object element, WTCollection source) {
        Object key = CollectionKeys.keyOf(element);
        if (source instanceof AbstractWTCollection) {
            for (Object m : ((AbstractWTCollection) source).members()) {
                if (CollectionKeys.keyOf(m).equals(key)) {
                    return add(m);
                }
            }
        }
        return add(element);
    }

    public boolean connectAll(WTCollection source) {
        return connectAll(source, true);
    }

    /** Re-links the members it holds to the source's members of the same key; adds the others only if addMissing. */
    public boolean connectAll(WTCollection source, boolean addMissing) {
        boolean changed = false;
        List<Object> all = source instanceof AbstractWTCollection ? ((AbstractWTCollection) source).members()
                : new ArrayList<Object>(source);
        for (Object m : all) {
            changed |= contains(m) ? relink(m) : addMissing && add(m);
        }
        return changed;
    }

    /** Puts m in place of the held members of its key. */
    boolean relink(Object m) {
        List<Object> held = members();
        for (int i = 0; i < held.size(); i++) {
            if (CollectionKeys.keyOf(held.get(i)).equals(CollectionKeys.keyOf(m))) {
                held.set(i, m);
            }
        }
        return true;
    }

    /** Holds references instead of the objects. */
    public void deflate() {
        List<Object> all = members();
        for (int i = 0; i < all.size(); i++) {
            all.set(i, CollectionKeys.reference(all.get(i)));
        }
    }

    public Iterator queryKeyIterator() {
        List<Object> keys = new ArrayList<>();
        for (Object m : members()) {
            keys.add(CollectionKeys.keyOf(m));
        }
        return keys.iterator();
    }

    public Collection persistableCollection() {
        List<Object> all = new ArrayList<>();
        for (Object m : members()) {
            all.add(CollectionKeys.persistable(m));
        }
        return all;
    }

    public WTCollection subCollection(Class type) {
        return subCollection(type, true);
    }

    public WTCollection subCollection(Class type, boolean includeSubclasses) {
        AbstractWTCollection sub = newEmpty();
        sub.addAll(ofClass(type, includeSubclasses));
        return sub;
    }

    public boolean containsInstance(Class type) {
        for (Object m : members()) {
            if (type.isAssignableFrom(memberClass(m))) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> memberClass(Object m) {
        return m instanceof Persistable ? m.getClass() : CollectionKeys.reference(m).getReferencedClass();
    }

    public WTReference getReference(Object element) {
        return contains(element) ? CollectionKeys.reference(element) : null;
    }

    public Persistable getPersistable(Object element) {
        return contains(element) ? CollectionKeys.persistable(element) : null;
    }

    public long[] toIdArray() {
        List<Object> all = members();
        long[] ids = new long[all.size()];
        for (int i = 0; i < ids.length; i++) {
            Object k = CollectionKeys.keyOf(all.get(i));
            ids[i] = k instanceof ObjectIdentifier ? ((ObjectIdentifier) k).getId() : 0;
        }
        return ids;
    }

    public long[] toArray(long[] a) {
        return toIdArray();
    }

    /** Into an array of a type references cannot be stored in (a persistable type), the members' objects; else their references. */
    public Object[] toArray(Object[] a) {
        if (a.getClass().getComponentType().isAssignableFrom(wt.fc.ObjectReference.class)) {
            return super.toArray(a);
        }
        return persistableCollection().toArray(a);
    }

    /** Replaces references and identifiers by the stored objects. */
    public void inflate() throws WTException {
        List<Object> all = members();
        for (int i = 0; i < all.size(); i++) {
            if (!(all.get(i) instanceof Persistable)) {
                all.set(i, CollectionKeys.persistable(all.get(i)));
            }
        }
    }
}
