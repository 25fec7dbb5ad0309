// Stand-in for the platform's shadow service over the targets, contexts and baselines kept in the store.
package wt.shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.query.QuerySpec;
import wt.util.WTException;

public class ShadowHelper {

    public static ShadowTarget getShadowTarget(String name) throws WTException {
        for (Object t : all(ShadowTarget.class)) {
            if (name.equals(((ShadowTarget) t).getName())) {
                return (ShadowTarget) t;
            }
        }
        return null;
    }

    public static ShadowTarget createShadowTaget(String name) throws WTException {
        ShadowTarget target = new ShadowTarget();
        target.setName(name);
        return (ShadowTarget) PersistenceHelper.manager.save(target);
    }

    public static ShadowContext getShadowContext(String name) throws WTException {
        for (Object c : all(ShadowContext.class)) {
            if (name.equals(((ShadowContext) c).getName())) {
                return (ShadowContext) c;
            }
        }
        return null;
    }

    public static ShadowContext createShadowContext(String name, ShadowContext parent, ShadowTarget target) throws WTException {
        return createShadowContext(name, parent, target, null);
    }

    public static ShadowContext createShadowContext(String name, ShadowContext parent, ShadowTarget target, Enum releaseAction) throws WTException {
        ShadowContext context = new ShadowContext();
        context.setName(name);
        context.setParentReference(parent == null ? null : ObjectReference.newObjectReference(parent));
        context.setTargetReference(ObjectReference.newObjectReference(target));
        context.setReleaseAction(releaseAction);
        return (ShadowContext) PersistenceHelper.manager.save(context);
    }

    /** Deletes the context with its baselines. */
    public static void deleteShadowContext(ShadowContext context) throws WTException {
        WTSet gone = new WTHashSet();
        for (ShadowBaseline b : baselines(context)) {
            gone.add(b);
        }
        gone.add(context);
        PersistenceHelper.manager.delete(gone);
    }

    /** Registers the objects (references or persistables) as primaries of the context; object to baseline. */
    public static WTValuedMap createShadowBaseLine(ShadowContext context, ShadowTarget target, WTSet objects) throws WTException {
        WTValuedMap registered = new WTValuedHashMap();
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            Persistable object = (Persistable) i.next();
            registered.put(object, record(context, target, ShadowObjectRole.PRIMARY, object.getClass().getName(),
                    PersistenceHelper.getObjectIdentifier(object).getId(), checksum(object), false));
        }
        return registered;
    }

    /** Registers the local objects, and records in the context the deletion of the baselines given; baseline or object to new baseline. */
    public static WTValuedMap createShadowBaseLine(ShadowContext context, ShadowTarget target, WTSet local, WTSet remoteToDelete,
            ShadowObjectRole role) throws WTException {
        WTValuedMap registered = createShadowBaseLine(context, target, local);
        for (Iterator i = remoteToDelete.persistableIterator(); i.hasNext();) {
            ShadowBaseline old = (ShadowBaseline) i.next();
            registered.put(old, record(context, target, role, old.getClassType(), old.getID(), old.getChecksum(), true));
        }
        return registered;
    }

    /** The latest live baseline of each object in the context or its parents; object to baseline. */
    public static HashMap getShadowBaseLine(ShadowContext context, ShadowTarget target, WTSet objects, boolean primaryOnly) throws WTException {
        HashMap found = new HashMap();
        List<List<ShadowBaseline>> chain = new ArrayList<>();
        for (ShadowContext c = context; c != null; c = c.getParent()) {
            chain.add(baselines(c));
        }
        for (Iterator i = objects.persistableIterator(); i.hasNext();) {
            Persistable object = (Persistable) i.next();
            long id = PersistenceHelper.getObjectIdentifier(object).getId();
            for (List<ShadowBaseline> baselines : chain) {
                ShadowBaseline match = null;
                for (ShadowBaseline b : baselines) {
                    if (b.getID() == id && b.getClassType().equals(object.getClass().getName())
                            && (!primaryOnly || b.getRole() == ShadowObjectRole.PRIMARY)) {
                        match = b;
                    }
                }
                if (match != null) {
                    if (!match.isDeleted()) {
                        found.put(object, match);
                    }
                    break;
                }
            }
        }
        return found;
    }

    /** References of the objects the baselines stand for. */
    public static WTSet getObjectsFromShadowBaselines(WTCollection baselines) throws WTException {
        WTSet objects = new WTHashSet();
        if (baselines != null) {
            for (Iterator i = baselines.persistableIterator(); i.hasNext();) {
                ShadowBaseline b = (ShadowBaseline) i.next();
                objects.add(DeltaHelper.buildObjectReference(b.getClassType(), b.getID()));
            }
        }
        return objects;
    }

    /** An object's state: its class, id and update count. */
    static String checksum(Persistable object) {
        return PersistenceHelper.getObjectIdentifier(object) + "#" + object.getPersistInfo().getUpdateCount();
    }

    static ShadowBaseline record(ShadowContext context, ShadowTarget target, ShadowObjectRole role, String classType, long id,
            String checksum, boolean deleted) throws WTException {
        ShadowBaseline b = new ShadowBaseline();
        b.setContextReference(ObjectReference.newObjectReference(context));
        b.setTargetReference(ObjectReference.newObjectReference(target));
        b.setRole(role);
        b.setObject(classType, id, checksum);
        b.setDeleted(deleted);
        return (ShadowBaseline) PersistenceHelper.manager.save(b);
    }

    /** The baselines of the context, oldest first. */
    static List<ShadowBaseline> baselines(ShadowContext context) throws WTException {
        List<ShadowBaseline> found = new ArrayList<>();
        for (Object b : all(ShadowBaseline.class)) {
            if (PersistenceHelper.isEquivalent(((ShadowBaseline) b).getContext(), context)) {
                found.add((ShadowBaseline) b);
            }
        }
        found.sort((a, b) -> Long.compare(a.getPrimaryKey(), b.getPrimaryKey()));
        return found;
    }

    private static List<Object> all(Class<?> type) throws WTException {
        List<Object> found = new ArrayList<>();
        QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(type));
        while (qr.hasMoreElements()) {
            found.add(qr.nextElement());
        }
        return found;
    }
}
