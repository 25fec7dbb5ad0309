package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import wt.build.BuildResolverDelegate;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentIterationIdentifier;
import wt.epm.EPMFamily;
import wt.epm.EPMGhostResolverBase;
import wt.epm.util.EPMHelper;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.interfaces.Trackable;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.events.KeyedEvent;
import wt.fc.BinaryLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceManagerEvent;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.batch.UpdateBatchSpec;
import wt.fc.batch.UpdateColumnExpression;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipal;
import wt.part.WTPartConfigSpec;
import wt.pom.Transaction;
import wt.pom.TransactionListener;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.ConstantExpression;
import wt.query.QuerySpec;
import wt.query.SQLFunction;
import wt.query.SearchCondition;
import wt.services.ManagerException;
import wt.services.ServiceEventListenerAdapter;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.baseline.BaselineMember;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * The workspace manager: checks CAD objects out into workspaces and in again (WorkspaceCheckinManager,
 * with ghost resolution and builds), undoes check-outs, refreshes and populates (DependencyHelper),
 * and keeps what a workspace holds (the members of its checkpoint), its update counters, client cache
 * and transparency. Operations that no class of this build holds the data of (client cache state,
 * featured items, size limits, frame restore) are refused with a WTException naming the missing part.
 */
public class StandardEPMWorkspaceManager extends StandardManager implements EPMWorkspaceManager {
    static final long serialVersionUID = 1;

    public static StandardEPMWorkspaceManager newStandardEPMWorkspaceManager() throws WTException {
        StandardEPMWorkspaceManager manager = new StandardEPMWorkspaceManager();
        manager.initialize();
        return manager;
    }

    /** A workspace is stored with its initial checkpoint: the checkpoint's master and the checkpoint are stored first. */
    @Override
    protected void performStartupProcess() throws ManagerException {
        getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
            @Override
            public void notifyVetoableEvent(Object event) throws WTException {
                Object target = ((PersistenceManagerEvent) event).getEventTarget();
                EPMCheckpoint checkpoint = target instanceof EPMWorkspace ? ((EPMWorkspace) target).getInitialCheckpoint() : null;
                if (checkpoint != null) {
                    PersistenceHelper.manager.store(checkpoint.getMaster());
                    PersistenceHelper.manager.store(checkpoint);
                }
            }
        }, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.PRE_STORE));
        // the registered content change delegate is told of the trackable objects deleted
        getManagerService().addEventListener(new ServiceEventListenerAdapter(getConceptualClassname()) {
            @Override
            public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                EPMWorkspaceContentChangeNotifier.objectsDeleted((WTCollection) ((KeyedEvent) event).getEventTarget());
            }
        }, PersistenceManagerEvent.generateEventKey(PersistenceManagerEvent.POST_DELETE));
    }

    private static WTException notInBuild(String operation) {
        return new WTException("The workspace operation " + operation + " is not in this build.");
    }

    /** A step of a workspace operation. */
    interface Step<T> {
        T run() throws WTException;
    }

    /** Runs the step in a transaction, so that the listeners it registers hear how it ends. */
    static <T> T inTransaction(Step<T> step) throws WTException {
        Transaction trx = new Transaction();
        trx.start();
        try {
            T result = step.run();
            trx.commit();
            trx = null;
            return result;
        } finally {
            if (trx != null)
                trx.rollback();
        }
    }

    // ---- check-out, check-in, undo ----

    public WTValuedMap checkout(EPMWorkspace workspace, WTCollection collection) throws WTException {
        return checkout(workspace, collection, WorkInProgressState.WORKING);
    }

    /** Checks the objects out into the workspace: their working copies take their place in it. */
    public WTValuedMap checkout(EPMWorkspace workspace, WTCollection collection, WorkInProgressState state) throws WTException {
        WTValuedMap originalToWorking = WorkspaceCheckoutManager.checkout(workspace, collection, null, state);
        EPMBaselineHelper.service.add(workspace, EPMHelper.toVector(originalToWorking.wtValues()));
        return originalToWorking;
    }

    public WTValuedMap convertCheckout(EPMWorkspace workspace, WTCollection originalObjects, WorkInProgressState newState) throws WTException {
        return WorkspaceCheckoutManager.convertCheckout(workspace, originalObjects, newState);
    }

    /** Undoes the check-outs; the originals go back into the workspace. */
    public WTSet undoCheckout(EPMWorkspace workspace, WTCollection toCheckinAndObjectsToCheckout) throws WTException {
        return undoCheckoutAndRestoreInWorkspace(workspace, toCheckinAndObjectsToCheckout);
    }

    /** A transparent workspace left with no working or new objects is deleted as the undo completes. */
    public WTSet undoCheckout(WTCollection collection) throws WTException {
        return inTransaction(() -> {
            leavingTransparentWorkspaces(collection);
            return WorkspaceUndocheckoutManager.undoCheckout(collection);
        });
    }

    public WTSet undoCheckoutAndRestoreInWorkspace(EPMWorkspace workspace, WTCollection collection) throws WTException {
        return inTransaction(() -> {
            leavingTransparentWorkspaces(collection);
            return WorkspaceUndocheckoutManager.undoCheckoutAndRestoreInWorkspace(workspace, collection);
        });
    }

    /** The transparent workspaces the objects are checked out to are checked as the transaction completes. */
    private static void leavingTransparentWorkspaces(WTCollection checkedOut) throws WTException {
        WTValuedMap objects = new WTValuedHashMap();
        for (Iterator it = checkedOut.persistableIterator(); it.hasNext();) {
            Persistable object = (Persistable) it.next();
            objects.put(object, object);
        }
        EPMTransparentWSTransactionListener.getTransactionListener().toUndoCheckout(objects);
    }

    /**
     * Checks the working copies and new objects (keys) in, each with its CheckinOption (value), through
     * WorkspaceCheckinManager; the new iterations stay in the workspace.
     */
    public WTSet checkin(EPMWorkspace workspace, WTKeyedMap keyedMap) throws WTException {
        return checkin(workspace, keyedMap, null, null, null, null);
    }

    public WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate) throws WTException {
        return checkin(aWorkspace, aCheckinObjectToResolverMap, aResolverDelegate, null, null, null);
    }

    public WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, WTCollection filterObjectsForUpdateCounters) throws WTException {
        return checkin(aWorkspace, aCheckinObjectToResolverMap, null, filterObjectsForUpdateCounters, null, null);
    }

    public WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate,
            WTCollection filterObjectsForUpdateCounters) throws WTException {
        return checkin(aWorkspace, aCheckinObjectToResolverMap, aResolverDelegate, filterObjectsForUpdateCounters, null, null);
    }

    public WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate,
            WTCollection filterObjectsForUpdateCounters, WTCollection workableCollection) throws WTException {
        return checkin(aWorkspace, aCheckinObjectToResolverMap, aResolverDelegate, filterObjectsForUpdateCounters, workableCollection, null);
    }

    /**
     * The CAD documents of the map are the sources whose build targets are rebuilt; ghosts are resolved
     * first when a resolver delegate is given. The update counter filter and workable collection are
     * not used by this check-in.
     */
    public WTSet checkin(EPMWorkspace aWorkspace, WTKeyedMap aCheckinObjectToResolverMap, EPMGhostResolverBase.EPMGhostResolverDelegate aResolverDelegate,
            WTCollection filterObjectsForUpdateCounters, WTCollection workableCollection, BuildResolverDelegate[] delegates) throws WTException {
        WTCollection sources = aCheckinObjectToResolverMap.wtKeySet().subCollection(wt.epm.EPMDocument.class, true);
        return inTransaction(() -> {
            WTSet checkedIn = aResolverDelegate != null
                    ? WorkspaceCheckinManager.checkin(aWorkspace, aCheckinObjectToResolverMap, aResolverDelegate, sources, null, delegates)
                    : WorkspaceCheckinManager.checkin(aWorkspace, aCheckinObjectToResolverMap, sources, null, delegates);
            EPMBaselineHelper.service.add(aWorkspace, EPMHelper.toVector(checkedIn));
            // a transparent workspace left with no working or new objects is deleted as the check-in completes
            EPMTransparentWSTransactionListener.getTransactionListener().toCheckin(aWorkspace);
            return checkedIn;
        });
    }

    // ---- what a workspace holds ----

    public EPMWorkspace addToWorkspace(EPMWorkspace workspace, WTCollection objects) throws WTException {
        EPMBaselineHelper.service.add(workspace, EPMHelper.toVector(objects));
        return workspace;
    }

    /** The registered content change delegate is told of the objects removed. */
    public EPMWorkspace removeFromWorkspace(EPMWorkspace workspace, WTCollection objects) throws WTException {
        return inTransaction(() -> {
            WTSet links = new WTHashSet();
            WTSet removed = new WTHashSet();
            for (Iterator it = memberLinks(workspace).iterator(); it.hasNext();) {
                BaselineMember link = (BaselineMember) it.next();
                if (objects.contains(link.getRoleBObject())) {
                    links.add(link);
                    removed.add(link.getRoleBObject());
                }
            }
            if (!links.isEmpty()) {
                PersistenceHelper.manager.delete(links);
                EPMWorkspaceContentChangeNotifier.removedFromWorkspace(workspace.getCheckpoint(), removed);
            }
            EPMTransparentWSTransactionListener.getTransactionListener().toRemove(workspace);
            return workspace;
        });
    }

    public WTSet getObjectsInWorkspace(EPMWorkspace epmworkspace, Class class1) throws WTException {
        WTSet objects = new WTHashSet();
        for (Iterator it = memberLinks(epmworkspace).iterator(); it.hasNext();) {
            Persistable member = ((BaselineMember) it.next()).getRoleBObject();
            if (class1 == null || class1.isInstance(member))
                objects.add(member);
        }
        return objects;
    }

    private static Collection memberLinks(EPMWorkspace workspace) throws WTException {
        Collection links = new java.util.ArrayList();
        EPMCheckpoint checkpoint = workspace.getCheckpoint();
        if (checkpoint == null || !PersistenceHelper.isPersistent(checkpoint))
            return links;
        QueryResult qr = PersistenceHelper.manager.navigate(checkpoint, BaselineMember.BASELINEABLE_ROLE, BaselineMember.class, false);
        while (qr.hasMoreElements())
            links.add(qr.nextElement());
        return links;
    }

    /** The workspaces of the principal, in the container when one is given. */
    public WTSet getWorkspaces(WTPrincipal wtprincipal, WTContainerRef wtcontainerref) throws WTException {
        QuerySpec qs = new QuerySpec(EPMWorkspace.class);
        qs.appendWhere(new SearchCondition(EPMWorkspace.class, "principalReference.key.id", SearchCondition.EQUAL,
                PersistenceHelper.getObjectIdentifier(wtprincipal).getId()), new int[] { 0 });
        if (wtcontainerref != null) {
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(EPMWorkspace.class, "containerReference.key.id", SearchCondition.EQUAL,
                    wtcontainerref.getKey().getId()), new int[] { 0 });
        }
        WTSet workspaces = new WTHashSet();
        for (QueryResult qr = PersistenceHelper.manager.find(qs); qr.hasMoreElements();)
            workspaces.add(qr.nextElement());
        return workspaces;
    }

    /** Each checked-out object (original or working copy) mapped to the workspace holding its working copy. */
    public WTValuedMap getCheckedOutToWorkspace(WTCollection collection) throws WTException {
        WTValuedMap result = new WTValuedHashMap();
        QueryResult links = PersistenceHelper.manager.find(new QuerySpec(BaselineMember.class));
        while (links.hasMoreElements()) {
            BaselineMember link = (BaselineMember) links.nextElement();
            if (!(link.getRoleAObject() instanceof EPMCheckpoint) || !(link.getRoleBObject() instanceof Workable))
                continue;
            Workable working = (Workable) link.getRoleBObject();
            if (!WorkInProgressHelper.isWorkingCopy(working))
                continue;
            Workable original = WorkInProgressHelper.service.originalCopyOf(working);
            Persistable key = collection.contains(working) ? working : collection.contains(original) ? original : null;
            EPMWorkspace workspace = key == null ? null : ((EPMCheckpoint) link.getRoleAObject()).getAssociatedWorkspace();
            if (workspace != null)
                result.put(key, workspace);
        }
        return result;
    }

    /** The counts of the trackables' update counters, by trackable reference. */
    public WTKeyedMap getUpdateCounter(WTCollection trackables) throws WTException {
        return TrackableManager.getTrackableToCounterMap(TrackableManager.getUpdateCounter(trackables));
    }

    /** The counts of the update counters of the workspace's members, by trackable reference. */
    public WTKeyedMap getUpdateCounter(EPMWorkspace workspace) throws WTException {
        return TrackableManager.getTrackableToCounterMap(TrackableManager.getUpdateCounter(workspace));
    }

    /** A counter at zero for each trackable of the collection that has none yet; the observers are told of the new counters. */
    public void createUpdateCounters(WTCollection collection) throws WTException {
        WTKeyedMap existing = getUpdateCounter(collection);
        WTSet added = new WTHashSet();
        for (Iterator it = collection.persistableIterator(Trackable.class, true); it.hasNext();) {
            Persistable trackable = (Persistable) it.next();
            if (!existing.containsKey(trackable))
                added.add(EPMUpdateCounter.newEPMUpdateCounter(ObjectReference.newObjectReference(trackable)));
        }
        if (!added.isEmpty()) {
            PersistenceHelper.manager.store(added);
            notifyOnCommit(added, CollectionsHelper.EMPTY_SET);
        }
    }

    /**
     * Takes the update counters of the objects for an update: each is counted up (which stamps it as
     * modified); the observers are told of them. Returns the new counts by trackable reference.
     */
    public WTKeyedMap lockForUpdate(WTCollection checkedObjects) throws WTException {
        WTSet counters = TrackableManager.getUpdateCounter(checkedObjects);
        try {
            for (Iterator it = counters.persistableIterator(); it.hasNext();) {
                EPMUpdateCounter counter = (EPMUpdateCounter) it.next();
                PersistenceServerHelper.manager.execute(new UpdateBatchSpec(new ClassTableExpression(EPMUpdateCounter.class),
                        new SearchCondition(EPMUpdateCounter.class, "thePersistInfo.theObjectIdentifier.id", SearchCondition.EQUAL,
                                PersistenceHelper.getObjectIdentifier(counter).getId()),
                        new UpdateColumnExpression[] { new UpdateColumnExpression(new ClassAttribute(EPMUpdateCounter.class, "counter"),
                                SQLFunction.newSQLFunction(SQLFunction.ADD, new ClassAttribute(EPMUpdateCounter.class, "counter"),
                                        new ConstantExpression(Integer.valueOf(1)))) }));
            }
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        counters = TrackableManager.getUpdateCounter(checkedObjects);
        notifyOnCommit(CollectionsHelper.EMPTY_SET, counters);
        return TrackableManager.getTrackableToCounterMap(counters);
    }

    /** The observers hear of the counters when the enclosing transaction commits (at once outside one), and nothing if it rolls back. */
    private static void notifyOnCommit(WTCollection added, WTCollection incremented) {
        TransactionListener listener = new TransactionListener() {
            public void notifyCommit() {
                EPMUpdateCounterObserverHelper.notifyCommit(added, incremented, CollectionsHelper.EMPTY_SET);
            }

            public void notifyRollback() {
            }
        };
        if (Transaction.getCurrentTransaction() == null)
            listener.notifyCommit();
        else
            Transaction.addTransactionListener(listener);
    }

    /** When each trackable was last updated: the modify stamp of its update counter, by trackable reference. */
    public WTKeyedMap getModifyStamp(WTCollection result) throws WTException {
        WTKeyedMap stamps = new WTKeyedHashMap();
        for (Iterator it = TrackableManager.getUpdateCounter(result).persistableIterator(); it.hasNext();) {
            EPMUpdateCounter counter = (EPMUpdateCounter) it.next();
            stamps.put(counter.getTrackableReference(), counter.getPersistInfo().getModifyStamp());
        }
        return stamps;
    }

    public Integer getWorkspaceUpdateCounter(EPMWorkspace workspace) throws WTException {
        return TrackableManager.getWorkspaceUpdateCounter(workspace);
    }

    // ---- refresh ----

    /** Each object of the workspace mapped to the iteration the workspace's config specs select in its place (parts first when part-centric). */
    public WTKeyedMap getRefreshCandidates(EPMWorkspace workspace, WTCollection collection) throws WTException {
        return workspace.isPartCentricProcessing() ? WorkspaceRefreshManager.getRefreshPartsAndDocs(workspace, collection)
                : WorkspaceRefreshManager.getRefreshDocsAndParts(workspace, collection);
    }

    /** Each object mapped to the newer iteration that the latest config spec selects (parts first when part-centric). */
    public WTKeyedMap getOutOfDateItems(EPMWorkspace workspace, WTCollection dependents) throws WTException {
        return workspace.isPartCentricProcessing() ? WorkspaceRefreshManager.getOutOfDatePartsAndDocs(workspace, dependents)
                : WorkspaceRefreshManager.getOutOfDateDocsAndParts(workspace, dependents);
    }

    // ---- new objects and their folders ----

    public void setTargetFolder(WTKeyedMap keyedMap) throws WTException {
        InitialCheckinDataManager.setTargetFolder(keyedMap);
    }

    public WTKeyedMap getTargetLocation(EPMWorkspace workspace, WTCollection result, boolean getParent) throws WTException {
        return InitialCheckinDataManager.getTargetLocation(workspace, result, getParent);
    }

    public Folder getDefaultFolder(EPMWorkspace workspace, WTContainerRef container, Class cls) throws WTException {
        return InitialCheckinDataManager.getDefaultFolder(workspace, container, cls);
    }

    /** Each new object mapped to the folder it is to be checked in to; with includeWorkingStates, each other working copy to its original's folder. */
    public WTKeyedMap getTargetFolder(WTCollection objects, boolean includeWorkingStates) throws WTException {
        WTSet newObjects = getNewObjects(objects);
        WTKeyedMap folders = new WTKeyedHashMap(InitialCheckinDataManager.getTargetFolder(newObjects, false));
        if (includeWorkingStates)
            for (Iterator it = objects.persistableIterator(Workable.class, true); it.hasNext();) {
                Workable working = (Workable) it.next();
                if (!newObjects.contains(working) && WorkInProgressHelper.isWorkingCopy(working))
                    folders.put(working, FolderHelper.service.getFolder((FolderEntry) WorkInProgressHelper.service.originalCopyOf(working)));
            }
        return folders;
    }


    /** Populates with the required dependents, part- or doc-centric as the workspace processes. */
    public EPMWorkspace populateWorkspace(EPMWorkspace workspace, WTCollection collection) throws WTException {
        return populateWorkspace(workspace, collection, (workspace.isPartCentricProcessing() ? POPULATE_WS_FLAG_PART_CENTRIC : POPULATE_WS_FLAG_DOC_CENTRIC)
                | POPULATE_WS_FLAG_DEPENDENCIES_REQUIRED);
    }

    /** Adds the objects and the dependents the flags ask for (DependencyHelper) to the workspace under its populate rule. */
    public EPMWorkspace populateWorkspace(EPMWorkspace workspace, WTCollection collection, int flags) throws WTException {
        WTCollection objects = new WTHashSet(collection);
        if ((flags & POPULATE_WS_FLAG_DEPENDENCIES_NONE) == 0)
            objects.addAll(new DependencyHelper().getDependencies(collection, workspace, flags));
        EPMBaselineHelper.service.populate(workspace, EPMHelper.toVector(objects), workspace.getPopulateRule());
        return workspace;
    }

    /** The objects created in a workspace and never checked in: those with initial check-in data. */
    public WTSet getNewObjects(WTCollection checkedOutObjects) throws WTException {
        return InitialCheckinDataManager.extractNewObjects(InitialCheckinDataManager.getInitialCheckinData(checkedOutObjects));
    }

    public WTSet getNewObjects(EPMWorkspace workspace) throws WTException {
        return InitialCheckinDataManager.extractNewObjects(InitialCheckinDataManager.getInitialCheckinData(workspace));
    }

    /** Sets the attribute values (holder to a map of values by attribute name, or to EPMNDAttributes); changed family table members are marked unverified. */
    public void setAttributes(EPMWorkspace workspace, WTKeyedMap attributeMap) throws WTException {
        WorkspaceAttributeManager.setAttributes(workspace, attributeMap, true);
    }

    /** As setAttributes(EPMWorkspace, WTKeyedMap): no workspace event is defined for attribute changes, so eventEnabled selects none. */
    public void setAttributes(EPMWorkspace workspace, WTKeyedMap attributeMap, boolean eventEnabled) throws WTException {
        setAttributes(workspace, attributeMap);
    }

    public void setClientCacheState(EPMWorkspace workspace, WTCollection collection, LocalCacheState localCacheState) throws WTException { throw notInBuild("client cache state"); }

    public WTKeyedMap getClientCacheState(EPMWorkspace workspace) throws WTException { throw notInBuild("client cache state"); }

    public WTKeyedMap getClientCacheState(EPMWorkspace workspace, WTCollection collection) throws WTException { throw notInBuild("client cache state"); }

    /** The client cache at the location becomes the workspace's active one. */
    public EPMWorkspace associateClientCache(EPMWorkspace workspace, String location) throws WTException {
        workspace.setClientCache_(location);
        return (EPMWorkspace) PersistenceHelper.manager.modify(workspace);
    }

    public EPMWorkspace dissociateClientCache(EPMWorkspace workspace) throws WTException {
        return associateClientCache(workspace, null);
    }

    /**
     * In each parent, the member and reference links to the original child's master are turned to the
     * replacing child's master. A parent in a family table passes its replacements to the other members of
     * its family (EPMFTUpdateParentHelper), whose table columns are checked first (EPMFTUpdateParentValidator);
     * the table cells that change are saved with the links. Returns the links changed.
     */
    public WTCollection updateParent(EPMWorkspace workspace, Collection<ReplaceObjectInfo> replaceList) throws WTException {
        Map replaceLookup = new HashMap();
        WTKeyedMap parentToChildMasters = new WTKeyedHashMap();
        WTSet ftMembers = new WTHashSet();
        for (ReplaceObjectInfo info : replaceList) {
            replaceLookup.put(PersistenceHelper.getObjectIdentifier(info.getParent()).getId() + "|"
                    + PersistenceHelper.getObjectIdentifier(info.getOriginalChild().getMaster()).getId(), info);
            childMasters(parentToChildMasters, info.getParent()).add(info.getOriginalChild().getMaster());
            EPMFamily family = EPMFamily.getEPMFamily(info.getParent());
            if (family != null)
                for (EPMDocument member : family.getFamilyMembers()) {
                    ftMembers.add(member);
                    childMasters(parentToChildMasters, member);
                }
        }
        Collection conflicts = new ArrayList();
        EPMFTUpdateParentHelper ftHelper = ftMembers.isEmpty() ? null
                : new EPMFTUpdateParentHelper(ftMembers, replaceLookup, conflicts, parentToChildMasters);
        Map<Long, Map<Long, Set<EPMMemberLink>>> ftMemberLinks = new HashMap<Long, Map<Long, Set<EPMMemberLink>>>();
        Map<Long, Map<Long, Set<EPMReferenceLink>>> ftReferenceLinks = new HashMap<Long, Map<Long, Set<EPMReferenceLink>>>();
        WTSet changed = new WTHashSet();
        Map<BinaryLink, Persistable> turns = new HashMap<BinaryLink, Persistable>();
        for (Object o : replaceLookup.values()) {
            ReplaceObjectInfo info = (ReplaceObjectInfo) o;
            for (Object[] links : new Object[][] { { EPMMemberLink.class, EPMMemberLink.USES_ROLE, ftMemberLinks },
                    { EPMReferenceLink.class, EPMReferenceLink.REFERENCES_ROLE, ftReferenceLinks } })
                for (QueryResult qr = PersistenceHelper.manager.navigate(info.getParent(), (String) links[1], (Class) links[0], false); qr.hasMoreElements();) {
                    BinaryLink link = (BinaryLink) qr.nextElement();
                    if (!link.getRoleBObject().equals(info.getOriginalChild().getMaster()))
                        continue;
                    if (ftMembers.contains(info.getParent())) {
                        Map<Long, Map<Long, Set>> changedLinks = (Map<Long, Map<Long, Set>>) links[2];
                        changedLinks.computeIfAbsent(PersistenceHelper.getObjectIdentifier(info.getParent()).getId(), k -> new HashMap<Long, Set>())
                                .computeIfAbsent(PersistenceHelper.getObjectIdentifier(link.getRoleBObject()).getId(), k -> new HashSet()).add(link);
                    }
                    turns.put(link, info.getReplaceChild().getMaster());
                    changed.add(link);
                }
        }
        WTCollection cells = ftHelper == null ? new WTHashSet() : ftHelper.checkFTMembersForUpdate(ftReferenceLinks, ftMemberLinks);
        if (!conflicts.isEmpty())
            throw new EPMNonOverrideableConflictException(conflicts);
        for (Map.Entry<BinaryLink, Persistable> turn : turns.entrySet())
            turn.getKey().setRoleBObject(turn.getValue());
        changed.addAll(cells);
        PersistenceHelper.manager.modify(changed);
        changed.removeAll(cells);
        return changed;
    }

    private static WTCollection childMasters(WTKeyedMap parentToChildMasters, EPMDocument parent) {
        if (!parentToChildMasters.containsKey(parent))
            parentToChildMasters.put(parent, new WTHashSet());
        return (WTCollection) parentToChildMasters.get(parent);
    }


    public void setFeaturedItems(EPMWorkspace workspace, WTCollection objects, boolean isFeatured) throws WTException, WTPropertyVetoException { throw notInBuild("featured items"); }

    public WTCollection getFeaturedItems(EPMWorkspace workspace) throws WTException { throw notInBuild("featured items"); }

    public WTCollection getFeaturedItems(EPMWorkspace workspace, WTCollection collection) throws WTException { throw notInBuild("featured items"); }

    /**
     * A transparent workspace of the current user in the container; it is deleted when a check-in, undo or
     * removal leaves it with no working or new objects (EPMTransparentWSTransactionListener).
     */
    public EPMWorkspace createTransparentWorkspace(WTContainer container, WTPartConfigSpec partConfigSpec, EPMDocConfigSpec docConfigSpec) throws WTException {
        return (EPMWorkspace) PersistenceHelper.manager.save(EPMWorkspace.newEPMWorkspace("Transparent " + java.util.UUID.randomUUID(),
                SessionHelper.manager.getPrincipal(), null, partConfigSpec, docConfigSpec, container, true));
    }

    /** The working copies in the workspace that were checked out from an iteration that is not the latest. */
    public WTSet getNonLatestCheckoutObjects(EPMWorkspace workspace) throws WTException {
        WTSet objects = new WTHashSet();
        for (Iterator it = getObjectsInWorkspace(workspace, Workable.class).persistableIterator(); it.hasNext();) {
            Workable working = (Workable) it.next();
            if (WorkInProgressHelper.isWorkingCopy(working)
                    && !VersionControlHelper.isLatestIteration((Iterated) WorkInProgressHelper.service.originalCopyOf(working)))
                objects.add(working);
        }
        return objects;
    }

    public void restoreFrame(EPMWorkspace workspace, Collection<EPMDocumentIterationIdentifier> list) throws WTException { throw notInBuild("restoreFrame"); }

    /** Stamps the objects as modified now, as a server-side update does. */
    public void markAsModified(WTCollection collection) throws WTException { wt.fc.PersistenceServerHelper.manager.update(collection); }

    public int getWorkspaceSizeLimit() throws WTException { throw notInBuild("workspace size limit"); }

    public void validateWorkspaceSize(WTCollection collection) throws WTException { throw notInBuild("workspace size limit"); }

    public void validateWorkspaceCheckpointSize(WTCollection collection) throws WTException { throw notInBuild("workspace size limit"); }

}
