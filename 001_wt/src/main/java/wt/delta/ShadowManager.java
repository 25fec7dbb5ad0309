package wt.delta;

import java.util.HashMap;
import java.util.Set;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Registers in the manager's context what its delta lists hold.
 */
public interface ShadowManager {

	/** Registers the NEW or CHANGED objects; object to its registration. */
	WTValuedMap registerObjects(DeltaType deltaType) throws WTException;

	/** Stores the embedded objects and their links to their primaries found since the last commit. */
	void commitRegistration() throws WTPropertyVetoException, WTException;

	/** Records the deletion of ABSENT objects; registration to deletion record. */
	WTValuedMap registerDeletedObjects(WTCollection deletedObjects) throws WTException;

	/** Sorts the objects embedded in each primary of the given types; an embedded change makes its primary CHANGED. */
	HashMap<DeltaType, WTCollection> registerEmbeddedObjects(WTKeyedMap primaryToEmbeddedObjects, Set<String> embeddedTypes)
			throws WTException, WTPropertyVetoException;
}
