/*
 * Declares the remote workspace service that EPMWorkspaceHelper.manager obtains through
 * ServiceFactory. Its operations cover checking objects out to a workspace and back in; adding,
 * removing and populating workspace content; reading update counters, modify stamps and target
 * folders; recording client cache state and featured items; and checking workspace size limits.
 * The three-argument populateWorkspace takes an int built from the bit flags declared here.
 */
package wt.epm.workspaces;

import java.util.Collection;

import wt.build.BuildResolverDelegate;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocumentIterationIdentifier;
import wt.epm.EPMGhostResolverBase;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.org.WTPrincipal;
import wt.part.WTPartConfigSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressState;

/**
 * The populateWorkspace flags are distinct powers of two from 1 to 512, so they combine with
 * bitwise OR; for example FT_INCLUDE_ALL is 96, which is INCLUDE_GENERIC 32 OR INCLUDE_INSTANCES
 * 64, and a test such as (flags & 8) != 0 picks out DEPENDENCIES_ALL.
 */
@RemoteInterface
public interface EPMWorkspaceManager {
	/**
	 * populateWorkspace() flag indicating what primary is considered to be
	 * part-centric
	 */
	public static final int POPULATE_WS_FLAG_PART_CENTRIC = 1;
	/**
	 * populateWorkspace() flag indicating what primary is considered to be
	 * doc-centric
	 */
	public static final int POPULATE_WS_FLAG_DOC_CENTRIC = 2;
	/**
	 * populateWorkspace() flag indicating that dependencies of the primary
	 * are not added to the workspace
	 */
	public static final int POPULATE_WS_FLAG_DEPENDENCIES_NONE = 4;
	/**
	 * populateWorkspace() flag indicating that all dependencies of the
	 * primary will be added to the workspace
	 */
	public static final int POPULATE_WS_FLAG_DEPENDENCIES_ALL = 8;
	/**
	 * populateWorkspace() flag indicating that the required dependencies of
	 * the primary will be added to the workspace
	 */
	public static final int POPULATE_WS_FLAG_DEPENDENCIES_REQUIRED = 16;
	/**
	 * populateWorkspace() flag indicating that the result includes generic
	 * parts
	 */
	public static final int POPULATE_WS_FLAG_FT_INCLUDE_GENERIC = 32;
	/**
	 * populateWorkspace() flag indicating that the result includes part
	 * instances
	 */
	public static final int POPULATE_WS_FLAG_FT_INCLUDE_INSTANCES = 64;
	/**
	 * populateWorkspace() flag indicating that the result includes generic
	 * parts, and part instances
	 */
	public static final int POPULATE_WS_FLAG_FT_INCLUDE_ALL = 96;
	/**                           
	 * populateWorkspace() flag indicating that the result includes generic
	 * parts, and part with managed dependencies
	 */
	public static final int POPULATE_WS_FLAG_FT_CHECK_COMPATIBILITY = 128;
	/**
	 * populateWorkspace() flag indicating that the result includes drawings
	 * associated to solids
	 */
	public static final int POPULATE_WS_FLAG_INCLUDE_DRAWINGS = 256;
	/**
	 * populateWorkspace() flag indicating to look for and add
	 * family table members only in the existing WS to help with bottom up for parts.
	 */
	public static final int POPULATE_WS_FLAG_FT_INCLUDE_IN_WS_ONLY = 512;

	/**
	 * flag value to represent unlimited workspace object size
	 */
	public static final int NO_WORKSPACE_SIZE_LIMIT = -1;


	/**
	 * Takes a workspace and a collection and returns a WTValuedMap; the overload below adds an
	 * explicit WorkInProgressState.
	 */
	WTValuedMap checkout(EPMWorkspace workspace, WTCollection collection) throws WTException;

	WTValuedMap checkout(EPMWorkspace workspace, WTCollection collection, WorkInProgressState state) throws WTException;

	/**
	 * Receives the original objects and a newState, unlike checkout, which receives the objects to
	 * start from.
	 */
	WTValuedMap convertCheckout(EPMWorkspace workspace, WTCollection originalObjects, WorkInProgressState newState) throws WTException;

	/**
	 * Returns a WTSet; another overload further down takes only a collection, with no workspace.
	 */
	WTSet undoCheckout(EPMWorkspace workspace, WTCollection toCheckinAndObjectsToCheckout) throws WTException;

	/**
	 * The shortest checkin form. Each later overload extends its parameter list in turn: a ghost
	 * resolver delegate, a collection filtering objects for update counters, a workable
	 * collection, and then an array of BuildResolverDelegate.
	 */
	WTSet checkin(EPMWorkspace workspace, WTKeyedMap keyedMap) throws WTException;
	
	WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate) throws WTException;

	void setTargetFolder(WTKeyedMap keyedMap) throws WTException;

	WTKeyedMap getModifyStamp(WTCollection result) throws WTException;

	/**
	 * includeWorkingStates is passed by the caller to widen or narrow which objects are looked up.
	 */
	WTKeyedMap getTargetFolder(WTCollection objects, boolean includeWorkingStates) throws WTException;

	WTKeyedMap getTargetLocation(EPMWorkspace workspace, WTCollection result, boolean getParent) throws WTException;

	/**
	 * Overloaded: this form takes a collection of trackables, while a later form takes a whole
	 * workspace; getWorkspaceUpdateCounter returns a single Integer instead of a map.
	 */
	WTKeyedMap getUpdateCounter(WTCollection trackables) throws WTException;

	/**
	 * Both adding to and removing from a workspace return an EPMWorkspace rather than void.
	 */
	EPMWorkspace addToWorkspace(EPMWorkspace workspace, WTCollection objects) throws WTException;

	EPMWorkspace removeFromWorkspace(EPMWorkspace workspace, WTCollection objects) throws WTException;

    WTKeyedMap getRefreshCandidates(EPMWorkspace workspace, WTCollection collection) throws WTException;

	EPMWorkspace populateWorkspace(EPMWorkspace workspace, WTCollection collection) throws WTException;

	/**
	 * flags is a bitwise OR of the POPULATE_WS_FLAG constants above; the two-argument form takes
	 * no flags.
	 */
	EPMWorkspace populateWorkspace(EPMWorkspace workspace, WTCollection collection, int flags) throws WTException;

	WTSet getObjectsInWorkspace(EPMWorkspace epmworkspace, Class class1) throws WTException;

	WTSet getWorkspaces(WTPrincipal wtprincipal, WTContainerRef wtcontainerref) throws WTException;

	/**
	 * Overloaded: this form takes the checked-out objects, and a later one takes the workspace.
	 */
	WTSet getNewObjects(WTCollection checkedOutObjects) throws WTException;

	Folder getDefaultFolder(EPMWorkspace workspace, WTContainerRef container, Class cls) throws WTException;

	WTSet undoCheckoutAndRestoreInWorkspace(EPMWorkspace workspace, WTCollection collection) throws WTException;

	WTKeyedMap getUpdateCounter(EPMWorkspace workspace) throws WTException;

	Integer getWorkspaceUpdateCounter(EPMWorkspace workspace) throws WTException;

	WTSet getNewObjects(EPMWorkspace workspace) throws WTException;

	void setAttributes(EPMWorkspace workspace, WTKeyedMap attributeMap) throws WTException;

	/**
	 * One LocalCacheState is applied to the whole collection; the getClientCacheState overloads
	 * read the state back for the entire workspace or for a given collection.
	 */
	void setClientCacheState(EPMWorkspace workspace, WTCollection collection, LocalCacheState localCacheState) throws WTException;

	WTKeyedMap getClientCacheState(EPMWorkspace workspace) throws WTException;

	WTKeyedMap getClientCacheState(EPMWorkspace workspace, WTCollection collection) throws WTException;

	/**
	 * Takes a location string; both this call and dissociateClientCache return an EPMWorkspace.
	 */
	EPMWorkspace associateClientCache(EPMWorkspace workspace, String location) throws WTException;

	EPMWorkspace dissociateClientCache(EPMWorkspace workspace) throws WTException;

	/**
	 * Takes a Collection of ReplaceObjectInfo and returns a WTCollection.
	 */
	WTCollection updateParent(EPMWorkspace workspace, Collection<ReplaceObjectInfo> replaceList) throws WTException;

	WTSet undoCheckout(WTCollection collection) throws WTException;

	WTKeyedMap getOutOfDateItems(EPMWorkspace workspace, WTCollection dependents) throws WTException;

    /**
     * The single isFeatured boolean applies to every object in the collection, and this call can
     * also throw WTPropertyVetoException; getFeaturedItems reads the featured items for the whole
     * workspace or for a subset.
     */
    void setFeaturedItems(EPMWorkspace workspace, WTCollection objects, boolean isFeatured) throws WTException, WTPropertyVetoException;

    WTCollection getFeaturedItems(EPMWorkspace workspace) throws WTException;

    WTCollection getFeaturedItems(EPMWorkspace workspace, WTCollection collection) throws WTException;

	EPMWorkspace createTransparentWorkspace(WTContainer container, WTPartConfigSpec partConfigSpec, EPMDocConfigSpec docConfigSpec) throws WTException;

	WTValuedMap getCheckedOutToWorkspace(WTCollection collection) throws WTException;

	WTSet getNonLatestCheckoutObjects(EPMWorkspace workspace) throws WTException;

	void restoreFrame(EPMWorkspace workspace, Collection<EPMDocumentIterationIdentifier> list) throws WTException;

	void markAsModified(WTCollection collection) throws WTException;

	/**
	 * Same as the two-argument setAttributes, with eventEnabled added as an explicit switch.
	 */
	void setAttributes(EPMWorkspace workspace, WTKeyedMap attributeMap, boolean eventEnabled) throws WTException;

	WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, WTCollection filterObjectsForUpdateCounters) throws WTException;
	
	WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate, WTCollection filterObjectsForUpdateCounters) throws WTException;

    WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, 
			EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate, 
	                                                                              WTCollection filterObjectsForUpdateCounters,
	                                                                              WTCollection workableCollection)
            throws WTException;
    
    WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap,
			 EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate, WTCollection filterObjectsForUpdateCounters,
			 WTCollection workableCollection, BuildResolverDelegate[] delegates)
			throws WTException;

    /**
     * A caller comparing a count with this int must treat NO_WORKSPACE_SIZE_LIMIT (-1) as
     * unlimited rather than as a bound, or every count from 0 up would seem to exceed it.
     */
    public int getWorkspaceSizeLimit()
            throws WTException;
    /**
     * Both validators return nothing, so they can report a failure only by throwing WTException.
     */
    public void validateWorkspaceSize(WTCollection collection) throws WTException;

    public void validateWorkspaceCheckpointSize(WTCollection collection) throws WTException;

    public WTKeyedMap lockForUpdate(WTCollection checkedObjects) throws WTException;

    /**
     * Void like the validators, so its only outcome a caller sees is normal completion or a
     * WTException.
     */
    public void createUpdateCounters(WTCollection collection) throws WTException;
}
