package wt.configurablelink;

import java.util.Iterator;

import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTValuedHashMap;
import wt.type.Typed;
import wt.util.WTException;

/**
 * Carries the soft attribute values of configurable links onto other links.
 */
public class CopyConfigurableLinkAttributesHelper {

    /** Each key link takes the attribute values of its value link, and is updated. */
    public void updateIBAValues(WTValuedHashMap linksToUpdate) throws WTException {
        WTHashSet updated = new WTHashSet();
        for (Iterator i = linksToUpdate.wtKeySet().persistableIterator(); i.hasNext();) {
            Typed target = (Typed)i.next();
            Typed source = (Typed)linksToUpdate.getPersistable(target);
            target.setAttributeContainer(source.getAttributeContainer());
            updated.add(target);
        }
        if (!updated.isEmpty())
            PersistenceServerHelper.manager.update(updated);
    }
}
