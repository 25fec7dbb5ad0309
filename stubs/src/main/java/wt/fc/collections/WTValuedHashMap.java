// Stand-in for the platform's hash map from persistent objects to persistent objects.
package wt.fc.collections;

import java.util.Map;

import wt.fc.Persistable;

public class WTValuedHashMap extends WTKeyedHashMap implements WTValuedMap {

    public WTValuedHashMap() {
    }

    public WTValuedHashMap(int initialCapacity) {
    }

    /** With the version key (2) in the mask, the entries give an iterated value as a reference to its version. */
    private int valueMask = 1;

    public WTValuedHashMap(int initialCapacity, int keyMask) {
        valueMask = keyMask;
    }

    public WTValuedHashMap(int initialCapacity, int keyMask, int valueMask) {
        this.valueMask = valueMask;
    }

    public WTValuedHashMap(Map m) {
        super(m);
    }

    /** The values; a value stored under several keys appears once. */
    public WTCollection wtValues() {
        WTHashSet values = new WTHashSet();
        for (Object[] e : map.values()) {
            if (e[1] != null) {
                values.add(e[1]);
            }
        }
        return values;
    }

    /** The values as a WTCollection (see wtValues), as the platform's valued maps give them. */
    public java.util.Collection values() {
        return wtValues();
    }

    /** The value stored under the key as a reference (the platform's valued maps hold references); getPersistable gives the object. */
    public Object get(Object key) {
        Object v = super.get(key);
        return v instanceof Persistable ? CollectionKeys.reference(v) : v;
    }

    /** The reference of the value stored under the key (a valued map answers with its values' references), or null. */
    public wt.fc.WTReference getReference(Object key) {
        Object v = super.get(key);
        return v == null ? null : CollectionKeys.reference(v);
    }

    public Persistable getPersistable(Object key) {
        Object v = super.get(key);
        return v == null ? null : CollectionKeys.persistable(v);
    }

    KeyedEntry entry(Object[] e) {
        return new ValuedEntry(e);
    }

    class ValuedEntry extends KeyedEntry implements WTValuedEntry {
        ValuedEntry(Object[] e) {
            super(e);
        }

        /** The value's reference, as the keys are given (the platform's valued entries hold references). */
        public Object getValue() {
            if ((valueMask & 2) != 0 && e[1] instanceof wt.vc.Iterated) {
                try {
                    return wt.vc.VersionReference.newVersionReference((wt.vc.Iterated) e[1]);
                } catch (wt.util.WTException x) {
                    throw new wt.util.WTRuntimeException(x);
                }
            }
            return e[1] == null ? null : CollectionKeys.reference(e[1]);
        }

        public Persistable getValueAsPersistable() {
            return e[1] == null ? null : CollectionKeys.persistable(e[1]);
        }
    }
}
