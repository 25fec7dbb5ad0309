// Stand-in for the platform's map whose keys are persistent objects (given as objects, references or identifiers).
package wt.fc.collections;

import java.util.Map;

import wt.fc.Persistable;
import wt.fc.QueryKey;
import wt.fc.WTReference;
import wt.util.WTException;

public interface WTKeyedMap extends Map {

    /** An entry; getKey() gives the key's reference. */
    interface WTEntry extends Map.Entry {

        Persistable getKeyAsPersistable() throws WTException;

        WTReference getKeyRef();

        WTReference getKeyAsReference();

        /** The key's query key (its object identifier). */
        default QueryKey getKeyAsQueryKey() {
            WTReference ref = getKeyRef();
            return ref == null ? null : ref.getKey();
        }
    }

    WTSet wtKeySet();

    /** The reference of the key the map holds for the object, or null. */
    WTReference getReference(Object key);

    QueryKey getQueryKey(Object key);
}
