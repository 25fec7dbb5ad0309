// Stand-in for the platform's factory of display identities: the type, and the number and name of an object where it has them.
package wt.identity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.util.LocalizableMessage;

public class IdentityFactory {

    /**
     * The identifier comes by reflection from getNumber and getName here, while the platform's
     * factory takes it from the identification delegate registered for the object's class.
     */
    public static DisplayIdentity getDisplayIdentity(Object object) {
        if (object instanceof WTReference) {
            object = ((WTReference) object).getObject();
        }
        if (object == null) {
            return new DisplayIdentity("", "null");
        }
        String type = object.getClass().getSimpleName();
        List<String> parts = new ArrayList<>();
        for (String getter : new String[] { "getNumber", "getName" }) {
            try {
                Method method = object.getClass().getMethod(getter);
                Object value = method.getReturnType() == String.class ? method.invoke(object) : null;
                if (value != null) {
                    parts.add((String) value);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                // the object has no such property
            }
        }
        if (parts.isEmpty()) {
            parts.add(object instanceof Persistable ? ((Persistable) object).getIdentity() : String.valueOf(object));
        }
        return new DisplayIdentity(type, String.join(", ", parts));
    }

    public static DisplayIdentity[] getDisplayIdentities(Collection objects) {
        List<DisplayIdentity> identities = new ArrayList<>();
        for (Object object : objects) {
            identities.add(getDisplayIdentity(object));
        }
        return identities.toArray(new DisplayIdentity[0]);
    }

    public static LocalizableMessage getDisplayIdentifier(Object object) {
        return getDisplayIdentity(object).getDisplayIdentifier();
    }

    public static LocalizableMessage[] getDisplayIdentifiers(Collection objects) {
        DisplayIdentity[] identities = getDisplayIdentities(objects);
        LocalizableMessage[] identifiers = new LocalizableMessage[identities.length];
        for (int i = 0; i < identities.length; i++) {
            identifiers[i] = identities[i].getDisplayIdentifier();
        }
        return identifiers;
    }

    public static LocalizableMessage getDisplayType(Object object) {
        return getDisplayIdentity(object).getDisplayType();
    }
}
