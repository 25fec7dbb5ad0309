package wt.delta;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.shadow.DeltaHelper;
import wt.shadow.ShadowBaseline;
import wt.shadow.ShadowContext;
import wt.shadow.ShadowObject;
import wt.shadow.ShadowObjectRole;
import wt.shadow.StandardShadowObject;
import wt.shadowLink.ShadowLink;
import wt.util.WTException;

/**
 * The delta manager that sorts the objects given against the primaries registered in its context
 * and the context's parents (for the context's target, which a child shares with its parent).
 */
class DeltaManagerBasic extends DeltaManagerImpl {

	/** The manager of an existing context, with empty lists. */
	DeltaManagerBasic(String contextName) throws WTException {
		currentContext = getContext(contextName);
		if (currentContext == null)
			throw new WTException("context " + contextName + " not found");
		parentContext = currentContext.getParent();
		shadowTarget = currentContext.getTarget();
		objects = new HashMap<>();
	}

	DeltaManagerBasic(String contextName, String parentName, WTCollection inputObjects) throws WTException {
		this(contextName, parentName, inputObjects, true, null);
	}

	/** With embeddedTypes, the objects embedded in the registered primaries are loaded for registerEmbeddedObjects. */
	DeltaManagerBasic(String contextName, String parentName, WTCollection inputObjects, boolean initDiff, Set embeddedTypes)
			throws WTException {
		createContextTarget(contextName, parentName, targetName(this, contextName, parentName));
		objects = new HashMap<>();
		if (!initDiff) {
			getDeltaListManager().add(DeltaType.NEW, inputObjects);
			return;
		}
		Set<ShadowObject> input = DeltaHelper.convertToShadowObjectSet(DeltaHelper.convertToClassNameToObjectListMap(inputObjects));
		Set<ShadowObject> existing = DeltaHelper.getShadowBaselinesPickingLatestFromRelatedParentContexts(shadowTarget,
				getRelatedContextsFromChildToRoot(), null, ShadowObjectRole.PRIMARY);
		HashMap<DeltaType, WTCollection> delta = DeltaHelper.computeDeltaForInMemorySets(input, existing, getRelatedContextsFromChildToRoot(),
				shadowTarget, null, true);
		for (DeltaType deltaType : DeltaType.values())
			getDeltaListManager().add(deltaType, delta.get(deltaType));
		for (ShadowObject primary : input)
			masterObjRefToPrimaryMap.put(DeltaHelper.buildObjectReference(primary.getClassType(), primary.getID()), primary);
		if (embeddedTypes != null)
			loadEmbedded(existing);
	}

	/** The parent context's target, else one named after the context. */
	static String targetName(DeltaManagerImpl manager, String contextName, String parentName) throws WTException {
		ShadowContext parent = manager.getContext(parentName);
		return parent != null ? parent.getTarget().getName() : contextName;
	}

	/** The embedded objects linked to each registered primary that is CHANGED or UNCHANGED now. */
	private void loadEmbedded(Set<ShadowObject> existingPrimaries) throws WTException {
		embeddedShadowObjectSetForChangedPlusUnChanged = new HashMap<>();
		QueryResult links = PersistenceHelper.manager.find(new QuerySpec(ShadowLink.class));
		while (links.hasMoreElements()) {
			ShadowLink link = (ShadowLink) links.nextElement();
			for (ShadowObject primary : existingPrimaries) {
				ObjectReference primaryRef = DeltaHelper.buildObjectReference(primary.getClassType(), primary.getID());
				if (link.getRoleAObjectId().getId() == primary.getPrimaryKey() && inputChangedPlusUnChangedShadowObjectSet.contains(primaryRef)) {
					StandardShadowObject embedded = ((ShadowBaseline) link.getRoleBObject()).toShadowObject();
					embedded.setIncludeChecksumInEquals(true);
					primaryToEmbeddedExisting.computeIfAbsent(primaryRef, r -> new HashSet<>()).add(embedded);
					embeddedShadowObjectSetForChangedPlusUnChanged.put(embedded, embedded);
				}
			}
		}
	}
}
