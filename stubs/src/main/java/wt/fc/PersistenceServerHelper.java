// Stand-in for the platform's server-side persistence helper: the server manager, link copies and attribute checks.
package wt.fc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTValuedHashMap;
import wt.pom.PersistentObjectManager;
import wt.util.WTException;

public final class PersistenceServerHelper {

    public static final PersistenceManagerSvr manager = new StandardPersistenceManagerSvr();

    /** Key under which verifyAttributes lists the objects no longer stored. */
    public static final String NULL_OBJECT_KEY = "NULL_OBJECT_KEY";

    private PersistenceServerHelper() {
    }

    /** An attribute whose value on the object differs from the stored one. */
    public static class VerifyMatchValue {

        private final ObjectIdentifier objectIdentifier;
        private final Object trustedValue;
        private final Object objectValue;

        VerifyMatchValue(ObjectIdentifier objectIdentifier, Object trustedValue, Object objectValue) {
            this.objectIdentifier = objectIdentifier;
            this.trustedValue = trustedValue;
            this.objectValue = objectValue;
        }

        public ObjectIdentifier getObjectIdentifier() {
            return objectIdentifier;
        }

        public Object getTrustedValue() {
            return trustedValue;
        }

        public Object getObjectValue() {
            return objectValue;
        }
    }

    /** A copy of the link, not stored, with the object in the role and, if given, the other object at the other end. */
    public static BinaryLink newCopyLink(BinaryLink link, Persistable roleObject, String role, Persistable otherSideObject) throws WTException {
        BinaryLink copy = (BinaryLink) ((WTObject) link).duplicate();
        copy.setRoleObject(roleObject, role);
        if (otherSideObject != null) {
            if (AbstractBinaryLink.isRoleA(copy.getClass(), role)) {
                copy.setRoleBObject(otherSideObject);
            } else {
                copy.setRoleAObject(otherSideObject);
            }
        }
        return copy;
    }

    /** Updates the stored objects, keeping the modify stamp given for each in the map. */
    public static void modify(wt.fc.collections.WTCollection objs, Map stamps) throws wt.util.WTException {
        for (Object o : objs.persistableCollection()) {
            Persistable p = (Persistable) o;
            manager.update(p);
            if (stamps.get(p) != null) {
                p.getPersistInfo().setModifyStamp((java.sql.Timestamp) stamps.get(p));
            }
        }
    }

    /** Stores the objects; a Timestamp the map holds for an object becomes its create stamp. */
    public static void store(WTCollection objs, Map createStamps, Object options) throws WTException {
        manager.insert(objs);
        for (Object p : objs.persistableCollection()) {
            Object stamp = createStamps == null ? null : createStamps.get(p);
            if (stamp instanceof java.sql.Timestamp) {
                ((Persistable) p).getPersistInfo().setCreateStamp((java.sql.Timestamp) stamp);
            }
        }
    }

    public static boolean isPersistedInTransaction(ObjectIdentifier oid) {
        return PersistentObjectManager.getPom().isPersistedInTransaction(oid);
    }

    /** For each object that has any, the links of the class that hold it in the role opposite to the given one. */
    public static Map expand(WTCollection objs, String role, Class linkClass) throws WTException {
        Map result = new WTKeyedHashMap();
        for (Object p : objs.persistableCollection()) {
            QueryResult qr = manager.expand((Persistable) p, role, linkClass, false);
            if (qr.size() > 0) {
                result.put(p, new WTArrayList(qr.getObjectVectorIfc().getVector()));
            }
        }
        return result;
    }

    /** Compares the reference attributes of the object with those of the stored object; null when all match. */
    public static Map verifyAttributes(Persistable obj) throws WTException {
        WTHashSet one = new WTHashSet();
        one.add(obj);
        Map failed = verifyAttributes(one);
        if (failed != null) {
            for (Object e : failed.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                List values = (List) entry.getValue();
                entry.setValue(entry.getKey().equals(NULL_OBJECT_KEY) ? values : values.get(0));
            }
        }
        return failed;
    }

    /** For a collection each failed attribute maps to a list of VerifyMatchValue; NULL_OBJECT_KEY lists the objects not stored. */
    public static Map verifyAttributes(WTCollection objs) throws WTException {
        Map<String, List> failed = new HashMap<>();
        for (Object o : objs.persistableCollection()) {
            Persistable p = (Persistable) o;
            Persistable stored = PersistentObjectManager.getPom().get(PersistenceHelper.getObjectIdentifier(p));
            if (stored == null) {
                failed.computeIfAbsent(NULL_OBJECT_KEY, k -> new ArrayList()).add(p);
                continue;
            }
            for (Method m : p.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && m.getName().startsWith("get") && WTReference.class.isAssignableFrom(m.getReturnType())) {
                    try {
                        Object mine = key(m.invoke(p));
                        Object trusted = key(m.invoke(stored));
                        if (!Objects.equals(mine, trusted)) {
                            String attr = Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4) + ".key";
                            failed.computeIfAbsent(attr, k -> new ArrayList())
                                    .add(new VerifyMatchValue(PersistenceHelper.getObjectIdentifier(p), trusted, mine));
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new WTException(e);
                    }
                }
            }
        }
        return failed.isEmpty() ? null : failed;
    }

    private static Object key(Object ref) {
        return ref == null ? null : ((WTReference) ref).getKey();
    }

    /** A map of each link to a new copy whose role (from otherRoles, the first for all) holds the right-hand object of its pair. */
    public static WTValuedHashMap buildCopyLinkMap(WTList links, WTList rightRolePairs, List otherRoles, WTList referenceClasses) throws WTException {
        WTValuedHashMap map = new WTValuedHashMap();
        String role = (String) otherRoles.get(0);
        for (int i = 0; i < links.size(); i++) {
            BinaryLink link = (BinaryLink) links.getPersistable(i);
            map.put(link, newCopyLink(link, rightRolePairs.getPersistable(i), role, null));
        }
        return map;
    }
}
