// Stand-in for the platform's service refreshing collections of persistent objects from the store.
package wt.fc.collections;

import java.util.Iterator;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;

import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.pom.PersistentObjectManager;
import wt.util.WTException;

public class CollectionsManager {

    /** Refreshes the keys and the persistable values of the map. */
    public WTKeyedMap refresh(WTKeyedMap map) throws WTException {
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getValue() instanceof Persistable) {
                e.setValue(PersistenceHelper.manager.refresh((Persistable) e.getValue()));
            }
        }
        return map;
    }

    public WTCollection refresh(WTCollection c) throws WTException {
        return refresh(c, new RefreshSpec());
    }

    /** Replaces each member by the stored object; a member no longer stored is dropped or fails, as the spec says. */
    public WTCollection refresh(WTCollection c, RefreshSpec spec) throws WTException {
        for (Iterator it = c.referenceIterator(); it.hasNext();) {
            ObjectReference ref = (ObjectReference) it.next();
            if (PersistentObjectManager.getPom().get(ref.getKey()) == null) {
                if (spec.getDeleteAction() == RefreshSpec.EXCEPTION) {
                    throw new ObjectNoLongerExistsException(ref.getKey());
                }
                c.remove(ref);
            }
        }
        c.inflate();
        return c;
    }
}
