package wt.epm.workspaces;

import wt.fc.collections.WTCollection;

/**
 * Implementations of this interface are notified when EPMUpdateCounter changes are committed.
 */
public interface EPMUpdateCounterObserver
{
	/**
	 * On commit each observer gets these calls in order: added, incremented, deleted.
	 */
	void updateCounterAdded(WTCollection entries);
	
	void updateCounterIncremented(WTCollection entries);

	void updateCounterDeleted(WTCollection entries);
	
}
