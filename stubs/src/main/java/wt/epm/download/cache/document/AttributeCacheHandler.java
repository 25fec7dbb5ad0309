// Stand-in for the platform's cache of the attributes of the documents of a download.
package wt.epm.download.cache.document;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.IBAHolder;
import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTException;

public class AttributeCacheHandler {

    public AttributeCacheHandler(WTCollection objects) {
    }

    /** The definition of the holder's attribute of that name, from its attribute values; null when it has none. */
    public AttributeDefDefaultView getIBADefinition(ObjectIdentifier holder, String name, boolean checkAccess) throws WTException {
        Persistable object = PersistenceHelper.manager.refresh(holder);
        if (object instanceof IBAHolder && ((IBAHolder) object).getAttributeContainer() instanceof wt.iba.value.DefaultAttributeContainer) {
            for (AbstractValueView value : ((wt.iba.value.DefaultAttributeContainer) ((IBAHolder) object).getAttributeContainer()).getAttributeValues()) {
                if (value.getDefinition() != null && name.equals(value.getDefinition().getName())) {
                    return value.getDefinition();
                }
            }
        }
        return null;
    }

    /** The unit information of the holder's CAD parameter; the stand-in keeps none (no parameter unit store). */
    public <T> T getParameterUnitInfo(ObjectIdentifier holder, String name) {
        return null;
    }
}
