// Stand-in for the platform's helper that stores EPM conflicts for later resolution (the stand-in stores none and throws them; here beside EPMErrorElement, which extends a project class).
package wt.epm.conflict;

import java.util.ArrayList;
import java.util.Collection;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

public final class EPMConflictStoreHelper {

    private EPMConflictStoreHelper() {
    }

    /** Names the attribute of the object a conflict is about: class, id and attribute name. */
    public static String getAttributeIdentifier(Persistable object, String attributeName) {
        wt.fc.ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(object);
        return object.getClass().getName() + ":" + (oid == null ? "new" : String.valueOf(oid.getId())) + ":" + attributeName;
    }

    /** Throws the error elements as one non-overrideable conflict. */
    public static void storeOrThrowConflicts(Collection errors) throws WTException {
        if (errors != null && !errors.isEmpty()) {
            throw new EPMNonOverrideableConflictException(new ArrayList(errors));
        }
    }
}
