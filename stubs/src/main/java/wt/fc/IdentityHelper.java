// Stand-in for the platform's helper of the identity service.
package wt.fc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import wt.pom.PersistentObjectManager;
import wt.util.WTException;

public final class IdentityHelper {

    private IdentityHelper() {
    }

    /**
     * The semantic key of the object's identity: the stored key of the identification object's key
     * class that names the object, else a new one (not stored) with the identity as key and the
     * object's organization and container as the key's organization and namespace.
     */
    public static SemanticKey getSemanticKey(Identified object) throws WTException {
        IdentificationObject identity = object.getIdentificationObject();
        String keyClass = identity.getKeyClassName();
        if (keyClass == null) {
            throw new WTException("No semantic key for " + object.getIdentity());
        }
        try {
            Class<?> type = Class.forName(keyClass);
            ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(object);
            for (Persistable p : PersistentObjectManager.getPom().getObjects(type)) {
                ObjectReference ref = ((SemanticKey) p).getIdentifiedRef();
                if (oid != null && ref != null && oid.equals(ref.getKey())) {
                    return (SemanticKey) p;
                }
            }
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            SemanticKey key = (SemanticKey) c.newInstance();
            key.setKey(identity.getIdentity());
            key.setIdentifiedRef(ObjectReference.newObjectReference(object));
            copy(object, "getOrganizationReference", key, "setOrganizationReference");
            copy(object, "getContainerReference", key, "setNamespaceReference");
            return key;
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }

    private static void copy(Object from, String getter, Object to, String setter) throws ReflectiveOperationException {
        Method get;
        try {
            get = from.getClass().getMethod(getter);
        } catch (NoSuchMethodException e) {
            return;
        }
        Object value = get.invoke(from);
        for (Method m : to.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && (value == null || m.getParameterTypes()[0].isInstance(value))) {
                m.invoke(to, value);
                return;
            }
        }
    }

    /** Identity attributes may be set while the object is not stored yet. */
    public static boolean isChangeable(Object object) {
        return !PersistenceHelper.isPersistent(object);
    }
}
