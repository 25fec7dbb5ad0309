// Stand-in for the platform's collection of persistent objects, held by reference and keyed by object identifier.
package wt.fc.collections;

import java.util.Collection;
import java.util.Iterator;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.util.WTException;

/** Accepts Persistables, WTReferences and ObjectIdentifiers; iterator() yields references. */
public interface WTCollection extends Collection {

    Iterator persistableIterator() throws WTException;

    /** Adds the rows of the query result. */
    boolean addAll(QueryResult qr);

    Iterator referenceIterator();

    /** The members that are instances of the class (or of it exactly). */
    Iterator persistableIterator(Class type, boolean includeSubclasses) throws WTException;

    Iterator referenceIterator(Class type, boolean includeSubclasses);

    /** The classes of the members. */
    Iterator classIterator();

    /** 1: keyed by object identifier; 2: keyed by version. */
    int getKeyMask();

    /** Whether the collection is keyed by the key type (1: object, 2: version). */
    boolean isEnabled(int keyType);

    /** Adds the member the other collection holds for the element, sharing its instance. */
    boolean connect(Object element, WTCollection source);

    boolean connectAll(WTCollection source);

    boolean connectAll(WTCollection source, boolean onlyMissing);

    /** Holds references instead of the objects. */
    void deflate();

    Iterator queryKeyIterator();

    Collection persistableCollection() throws WTException;

    WTCollection subCollection(Class type) throws WTException;

    WTCollection subCollection(Class type, boolean includeSubclasses) throws WTException;

    boolean containsInstance(Class type);

    WTReference getReference(Object element);

    Persistable getPersistable(Object element) throws WTException;

    long[] toIdArray();

    long[] toArray(long[] a);

    void inflate() throws WTException;
}
