// Stand-in for the platform's keyed map whose values are persistent objects too.
package wt.fc.collections;

import wt.fc.Persistable;
import wt.util.WTException;

public interface WTValuedMap extends WTKeyedMap {

    interface WTValuedEntry extends WTEntry {

        Persistable getValueAsPersistable() throws WTException;
    }

    WTCollection wtValues();

    /** The value stored for the key, as the persistable object. */
    Persistable getPersistable(Object key) throws WTException;
}
