// Stand-in for the platform's keyed map whose values are persistent objects too.
package wt.fc.collections;

import wt.fc.Persistable;
import wt.util.WTException;

public interface WTValuedMap extends WTKeyedMap {

    interface WTValuedEntry extends WTEntry {

        Persistable getValueAsPersistable() throws WTException;

        /** The value's reference. */
        default wt.fc.WTReference getValueAsReference() throws WTException {
            Persistable value = getValueAsPersistable();
            return value == null ? null : wt.fc.ObjectReference.newObjectReference(value);
        }

        /** The value's query key (its object identifier). */
        default wt.fc.QueryKey getValueAsQueryKey() throws WTException {
            return wt.fc.PersistenceHelper.getObjectIdentifier(getValueAsPersistable());
        }
    }

    WTCollection wtValues();

    /** The value stored for the key, as the persistable object. */
    Persistable getPersistable(Object key) throws WTException;
}
