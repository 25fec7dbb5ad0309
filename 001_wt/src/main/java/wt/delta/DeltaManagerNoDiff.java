package wt.delta;

import java.util.HashMap;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * A delta manager that compares nothing: every object given is NEW.
 */
class DeltaManagerNoDiff extends DeltaManagerImpl {

	DeltaManagerNoDiff(String contextName, String parentName, WTCollection inputObjects) throws WTException {
		createContextTarget(contextName, parentName, DeltaManagerBasic.targetName(this, contextName, parentName));
		objects = new HashMap<>();
		getDeltaListManager().add(DeltaType.NEW, inputObjects);
	}
}
