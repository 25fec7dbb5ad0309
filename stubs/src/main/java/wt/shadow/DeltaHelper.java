// Stand-in for the platform's delta computations over shadow objects and the baselines of related contexts.
package wt.shadow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.delta.DeltaType;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;

public class DeltaHelper {

    public static ObjectReference buildObjectReference(String className, long id) throws WTException {
        return ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(className, id));
    }

    /** The objects (references or persistables) by class name. */
    public static Map<String, List<Persistable>> convertToClassNameToObjectListMap(Collection objects) throws WTException {
        Map<String, List<Persistable>> byClass = new LinkedHashMap<>();
        if (objects instanceof WTCollection) {
            for (Iterator i = ((WTCollection) objects).persistableIterator(); i.hasNext();) {
                Persistable p = (Persistable) i.next();
                byClass.computeIfAbsent(p.getClass().getName(), k -> new ArrayList<>()).add(p);
            }
        }
        return byClass;
    }

    /** One shadow object (class, id and state) per object. */
    public static Set<ShadowObject> convertToShadowObjectSet(Map<String, List<Persistable>> byClass) {
        Set<ShadowObject> shadows = new HashSet<>();
        for (List<Persistable> objects : byClass.values()) {
            for (Persistable p : objects) {
                shadows.add(new StandardShadowObject(p.getClass().getName(), PersistenceHelper.getObjectIdentifier(p).getId(), ShadowHelper.checksum(p)));
            }
        }
        return shadows;
    }

    public static Map<String, Set<ShadowObject>> convertToTypeToShadowObjectSetMap(Set<ShadowObject> shadows) {
        Map<String, Set<ShadowObject>> byType = new HashMap<>();
        for (ShadowObject s : shadows) {
            byType.computeIfAbsent(s.getClassType(), k -> new HashSet<>()).add(s);
        }
        return byType;
    }

    /**
     * Sorts the input against what the contexts registered: NEW, CHANGED and UNCHANGED hold
     * references of the input objects, ABSENT the baselines (by reference) of registered objects
     * missing from the input.
     */
    public static HashMap<DeltaType, WTCollection> computeDeltaForInMemorySets(Set<ShadowObject> input, Set<ShadowObject> existing,
            List<Long> contextIds, ShadowTarget target, Object options, boolean includeChecksum) throws WTException {
        Map<String, ShadowObject> known = new HashMap<>();
        for (ShadowObject e : existing) {
            known.put(e.getClassType() + ":" + e.getID(), e);
        }
        HashMap<DeltaType, WTCollection> delta = new HashMap<>();
        for (DeltaType t : DeltaType.values()) {
            delta.put(t, new WTHashSet());
        }
        for (ShadowObject in : input) {
            ShadowObject e = known.remove(in.getClassType() + ":" + in.getID());
            DeltaType type = e == null ? DeltaType.NEW
                    : includeChecksum && !String.valueOf(in.getChecksum()).equals(String.valueOf(e.getChecksum())) ? DeltaType.CHANGED : DeltaType.UNCHANGED;
            delta.get(type).add(buildObjectReference(in.getClassType(), in.getID()));
        }
        for (ShadowObject e : known.values()) {
            delta.get(DeltaType.ABSENT).add(buildObjectReference(ShadowBaseline.class.getName(), e.getPrimaryKey()));
        }
        return delta;
    }

    /** Stores a baseline of the role in the context for each shadow object; reference of the object to the stored shadow object. */
    public static Map<ObjectReference, ShadowObject> createShadowBaseline(Set<ShadowObject> shadows, ShadowTarget target, ShadowContext context,
            ShadowObjectRole role) throws WTException {
        Map<ObjectReference, ShadowObject> stored = new HashMap<>();
        for (ShadowObject s : shadows) {
            if (s != null) {
                ShadowBaseline b = ShadowHelper.record(context, target, role, s.getClassType(), s.getID(), s.getChecksum(), false);
                stored.put(buildObjectReference(s.getClassType(), s.getID()), b.toShadowObject());
            }
        }
        return stored;
    }

    /** The live baselines of the role in the contexts (child first), the child's winning for the same object. */
    public static Set<ShadowObject> getShadowBaselinesPickingLatestFromRelatedParentContexts(ShadowTarget target, List<Long> contextIds,
            Object options, ShadowObjectRole role) throws WTException {
        Map<String, ShadowObject> latest = new LinkedHashMap<>();
        Set<String> deleted = new HashSet<>();
        for (Long id : contextIds) {
            ShadowContext context = (ShadowContext) PersistenceHelper.manager.refresh(ObjectIdentifier.newObjectIdentifier(ShadowContext.class, id));
            List<ShadowBaseline> baselines = ShadowHelper.baselines(context);
            for (int i = baselines.size() - 1; i >= 0; i--) {
                ShadowBaseline b = baselines.get(i);
                String key = b.getClassType() + ":" + b.getID();
                if (b.getRole() == role && !latest.containsKey(key) && !deleted.contains(key)) {
                    if (b.isDeleted()) {
                        deleted.add(key);
                    } else {
                        latest.put(key, b.toShadowObject());
                    }
                }
            }
        }
        return new HashSet<>(latest.values());
    }

    /** The ids of the context's parents, nearest first. */
    public static ArrayList<Long> getParentContextsId(ShadowContext context) {
        ArrayList<Long> ids = new ArrayList<>();
        for (ShadowContext c = context.getParent(); c != null; c = c.getParent()) {
            ids.add(PersistenceHelper.getObjectIdentifier(c).getId());
        }
        return ids;
    }
}
