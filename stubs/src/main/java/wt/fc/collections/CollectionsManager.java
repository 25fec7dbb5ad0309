// Stand-in for the platform's service refreshing collections of persistent objects from the store.
package wt.fc.collections;

import java.util.Iterator;

import wt.fc.ObjectNoLongerExistsException;
import wt.fc.ObjectReference;
import wt.pom.PersistentObjectManager;
import wt.util.WTException;

public class CollectionsManager {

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
