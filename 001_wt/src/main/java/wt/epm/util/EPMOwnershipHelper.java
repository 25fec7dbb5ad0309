package wt.epm.util;

import java.util.Iterator;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.ownership.OwnershipHelper;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.wip.Workable;

/**
 * Ownership of objects a server operation has to modify (a build after a project check-in): an
 * object owned by another principal is handed to the session principal for the operation and
 * handed back after it.
 */
public class EPMOwnershipHelper {

    /** Each object owned by another principal, mapped to that owner; the session principal owns it now. */
    public static WTValuedMap takeOwnership(WTCollection objects) throws WTException {
        WTValuedMap owners = new WTValuedHashMap();
        WTPrincipal me = SessionHelper.manager.getPrincipal();
        for (Iterator it = objects.persistableIterator(Workable.class, true); it.hasNext();) {
            Workable object = (Workable) it.next();
            WTPrincipal owner = OwnershipHelper.getOwner(object);
            if (owner != null && !owner.equals(me)) {
                owners.put(object, owner);
                object.getCheckoutInfo().setPrincipal(WTPrincipalReference.newWTPrincipalReference(me));
            }
        }
        return owners;
    }

    /** Hands each object back to the owner takeOwnership recorded. */
    public static void restoreOwnership(WTValuedMap owners) throws WTException {
        for (Iterator it = owners.wtKeySet().persistableIterator(); it.hasNext();) {
            Workable object = (Workable) it.next();
            object.getCheckoutInfo().setPrincipal(WTPrincipalReference.newWTPrincipalReference((WTPrincipal) owners.getPersistable(object)));
        }
    }
}
