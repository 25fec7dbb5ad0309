/*
 * Callback contract for changes to a workspace checkpoint's contents: added, removed or replaced
 * objects per checkpoint, deleted objects, and commit or rollback signals.
 */
package wt.epm.workspaces;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

public interface EPMWorkspaceContentChangeDelegate {
	
	public void addedToWorkspace(EPMCheckpoint checkpoint, WTCollection added) throws WTException;
	public void removedFromWorkspace(EPMCheckpoint checkpoint, WTCollection deleted) throws WTException;
	public void replacedInWorkspace(EPMCheckpoint checkpoint, WTValuedMap replaced) throws WTException;
	public void objectsDeleted(WTCollection deleted) throws WTException;

	public void notifyCommit();
	public void notifyRollback();
}
