// Stand-in for the platform's ordered list of persistent objects.
package wt.fc.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

import wt.fc.ObjectVectorIfc;
import wt.fc.Persistable;
import wt.fc.QueryResult;

public class WTArrayList extends AbstractWTCollection implements WTList {

    private static final long serialVersionUID = 1L;

    private final List<Object> list = new ArrayList<>();

    public WTArrayList() {
    }

    public WTArrayList(int initialCapacity) {
    }

    public WTArrayList(int initialCapacity, int keyMask) {
        this.keyMask = keyMask;
    }

    public WTArrayList(Collection c) {
        addAll(c);
    }

    public WTArrayList(QueryResult qr) {
        addAll(elementsOf(qr));
    }

    public WTArrayList(ObjectVectorIfc ov) {
        addAll(ov.getVector());
    }

    List<Object> members() {
        return list;
    }

    AbstractWTCollection newEmpty() {
        return new WTArrayList();
    }

    public int size() {
        return list.size();
    }

    public boolean add(Object o) {
        CollectionKeys.keyOf(o);
        return list.add(o);
    }

    public void addElement(Persistable p) {
        add(p);
    }

    public void add(int index, Object o) {
        CollectionKeys.keyOf(o);
        list.add(index, o);
    }

    /**
     * Unlike add, this method, set and the list iterators store elements without passing them
     * through CollectionKeys.keyOf.
     */
    public boolean addAll(int index, Collection c) {
        return list.addAll(index, c);
    }

    public int indexOf(Object o) {
        Object k = CollectionKeys.keyOf(o);
        for (int i = 0; i < list.size(); i++) {
            if (CollectionKeys.keyOf(list.get(i)).equals(k)) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object o) {
        Object k = CollectionKeys.keyOf(o);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (CollectionKeys.keyOf(list.get(i)).equals(k)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return o != null && indexOf(o) >= 0;
    }

    public boolean remove(Object o) {
        int i = o == null ? -1 : indexOf(o);
        if (i >= 0) {
            list.remove(i);
        }
        return i >= 0;
    }

    /** The reference at the index. */
    public Object get(int index) {
        return CollectionKeys.reference(list.get(index));
    }

    public Persistable getPersistable(int index) {
        return CollectionKeys.persistable(list.get(index));
    }

    public Object set(int index, Object o) {
        return list.set(index, o);
    }

    public Object remove(int index) {
        return list.remove(index);
    }

    public void clear() {
        list.clear();
    }

    public ListIterator listIterator() {
        return list.listIterator();
    }

    public ListIterator listIterator(int index) {
        return list.listIterator(index);
    }

    public List subList(int from, int to) {
        // Copies the range into a new list, so changes to it don't reach this one, unlike the live
        // view that java.util.List.subList promises.
        return new WTArrayList(list.subList(from, to));
    }

    public void sort(java.util.Comparator c) {
        list.sort((a, b) -> c.compare(CollectionKeys.reference(a), CollectionKeys.reference(b)));
    }
}
