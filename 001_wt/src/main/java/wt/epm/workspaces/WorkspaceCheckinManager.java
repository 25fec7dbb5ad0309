/*
 * Checks in a workspace's objects inside one transaction, using a map from each object to its
 * CheckinOption that is re-keyed after every check-in and folder move so that later steps see the
 * newest iterations. Before the transaction starts, placeholder documents are rejected, and
 * required models that owner drawings lack in the workspace checkpoint are resolved. Inside it,
 * non-part working copies are checked in (family tables grouped by EPMCheckinDataContainer) and
 * moved to their target folders, build targets are rebuilt from the sources, and parts are checked
 * in and moved. Notes are then set, keys refreshed, dependencies checked and the as-stored
 * configuration recorded. Vetoable pre- and post-check-in events bracket the work. Authorization
 * failures on folders or objects become non-overridable conflicts through a folder-to-objects map
 * kept during the moves.
 */
package wt.epm.workspaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import wt.access.NotAuthorizedException;
import wt.build.BuildHelper;
import wt.build.BuildResolverDelegate;
import wt.build.BuildTarget;
import wt.build.NoRulesToBuildException;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.EPMDocumentType;
import wt.epm.EPMGhostResolverBase;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.query.Query;
import wt.epm.structure.EPMReferenceType;
import wt.epm.util.EPMBuildDependencyException;
import wt.epm.util.EPMConfigSpecFilter;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMFilters;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.EPMNonoverridableConflictsRB;
import wt.epm.util.EPMOverridableAction;
import wt.epm.util.EPMOverridableActions;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.EPMSoftTypeServerUtilities;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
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
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.sandbox.SandboxConfigSpec;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Checks in the objects of a workspace: working copies are checked in, objects
 * with a target folder are moved there (across containers if needed), build
 * targets are rebuilt and the as-stored configuration is recorded.
 * 
 * @see WTPart
 * @see EPMDocument
 */
class WorkspaceCheckinManager {

    /**
     * Resource bundle for the check-in messages.
     */
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

    /**
     * Logger for this class.
     */
    private static final EPMLogger logger = EPMLogger.getLogger(WorkspaceCheckinManager.class);

    /**
     * Resolves ghost objects in the map and then checks in the result.
     * 
     * @param workspace
     * @param map the objects to check in, mapped to their CheckinOption
     * @param ghostProcessor
     * @param sources
     * @param referSources
     * @param bldRslvDelegates
     * @return
     * @throws WTException
     */
    protected static WTSet checkin(EPMWorkspace workspace,
            WTKeyedMap map,
            EPMGhostResolverBase.EPMGhostResolverDelegate ghostProcessor,
            WTCollection sources,
            WTCollection referSources,
            BuildResolverDelegate[] bldRslvDelegates) throws WTException {
        // Ghosts are resolved first, and the map returned by the resolver, not the caller's map,
        // is what gets checked in.
        CheckinGhostResolver processor = new CheckinGhostResolver(workspace, ghostProcessor);
        WTKeyedMap localMap = processor.processGhosts(map);
        return checkin(workspace, localMap, sources, referSources, bldRslvDelegates);
    }

    /**
     * Checks in the objects of the map inside one transaction.
     * 
     * @param workspace
     * @param map the objects to check in, mapped to their CheckinOption
     * @param sources
     * @param referSources
     * @param bldRslvDelegates
     * @return
     * @throws WTException
     */
    protected static WTSet checkin(EPMWorkspace workspace,
            WTKeyedMap map,
            WTCollection sources,
            WTCollection referSources,
            BuildResolverDelegate[] bldRslvDelegates) throws WTException {

        // Verify no place holder EPMDocuments are in the map
        EPMNonoverridableConflicts conflicts = null;
        // Every key is scanned before anything changes, and all placeholder documents are gathered
        // into one conflicts object, so the exception lists each offending document rather than
        // stopping at the first.
        Iterator iterator = map.wtKeySet().persistableIterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof EPMDocument) {
                EPMDocument epmDoc = (EPMDocument) obj;
                if (epmDoc.isPlaceHolder()) {
                    if (conflicts == null) {
                        // The conflicts object is created lazily, so when there are no
                        // placeholders it stays null and the check below is skipped.
                        conflicts = new EPMNonoverridableConflicts(EPMRESOURCE, "170", EPMBuildDependencyException.class);
                    }
                    conflicts.addError(epmDoc, "85", new Object[] { epmDoc.getDisplayIdentity() });
                }
            }
        }
        // This throws before the transaction starts and before any connection is made, so
        // placeholders abort the call with nothing persisted.
        if (conflicts != null && conflicts.isConflicts()) {
            conflicts.throwException();
        }

        // Make the source objects participants of this operation
        if (sources != null && sources.size() > 0) {
            // The sources and referenced sources are connected to the map's keys, so both refer to
            // the same objects that the check-in works on; the build later reads the sources.
            sources.connectAll(map.wtKeySet(), false);
        }
        if (referSources != null && referSources.size() > 0) {
            referSources.connectAll(map.wtKeySet(), false);
        }

        // The missing-model check runs outside the transaction. If its drawing-without-model
        // validation throws, nothing has been written yet, and the resolved model iterations are
        // kept until the as-stored configuration is created near the end.
        WTSet missingModels = checkForMissingModels(workspace, map.wtKeySet());

        // The start time returned here is passed to elapsedTime in the finally block, so the
        // elapsed time is logged whether the call succeeds or fails.
        long currentTime = logger.starttiming("Checkin is started ...");
        EPMNonoverridableConflicts eNOC = null;
        // Maps each target Folder to the objects bound for it. It is declared outside the try so
        // that the NotAuthorizedException handler can turn a denied folder back into errors on
        // those objects.
        Map folderSetMap = new HashMap();
        // Stays null unless the commit is reached, so a caller only gets a non-null set after a
        // successful commit.
        WTSet inputs = null;
        Transaction trx = null;
        try {

            // trx is set to null right after the commit, and the finally block rolls back only
            // when trx is still set, so any exception before the commit undoes all the work.
            trx = new Transaction();
            trx.start();

            // New objects are found before any check-in, while the map still holds the objects as
            // the caller passed them.
            WTSet newObjs = EPMWorkspaceHelper.manager.getNewObjects(map.wtKeySet());
            // The working-to-original map is built before anything changes. It throws a
            // non-overridable conflict for any existing document or part that is neither a working
            // copy nor new.
            WTKeyedMap workingToOriginalMap = createWorkingToOrignalMap(map.wtKeySet(), newObjs);

            // The pre-check-in event is vetoable and is dispatched inside the transaction, so a
            // vetoing listener stops the call before any object is checked in.
            dispatchPreWorkspaceCheckinEvent(workspace, workingToOriginalMap);

            // The flag is cleared in the finally block on every path, including failures and
            // conflicts.
            BaselineServiceUtility.setCheckinOrMoveInProgress(true);
            // Collects every document and part that gets a target folder; their initial check-in
            // data is deleted near the end of the transaction.
            WTCollection initialCheckins = new WTArrayList();

            // This must run before setDefaultCheckinFolder, which reads copt.folder for each new
            // object without checking copt for null.
            setDefaultCheckinOption(map);
            // Only new objects without a folder get a default location; an existing object keeps
            // the folder in its option, or none.
            setDefaultCheckinFolder(workspace, map, newObjs);

            String note = null;
            WTCollection famTableCheckins = new WTArrayList();
            WTCollection checkIns = new WTArrayList();
            WTCollection saveAs = new WTArrayList();
            List notesList = new ArrayList();
            // First pass, over non-part Workables only. Working copies go to the family-table list
            // or the ordinary check-in list and each adds a note; a non-working EPMDocument goes
            // to saveAs. Parts are left for the pass after the build.
            iterator = map.wtKeySet().persistableIterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                CheckinOption copt = (CheckinOption) map.get(obj);
                if ((obj instanceof Workable) && !(obj instanceof WTPart)) {
                    Workable work = (Workable) obj;
                    if (WorkInProgressHelper.isWorkingCopy(work)) {
                        // Notes follow the key iterator's order, and a missing note becomes an
                        // empty string, so the list always has one entry per working copy.
                        notesList.add((copt.note != null) ? copt.note : "");
                        // check if it is a family table?
                        if (obj instanceof EPMSepFamilyTable) {
                            famTableCheckins.add(work);
                        } else {
                            checkIns.add(work);
                        }
                    } else if (work instanceof EPMDocument) {
                        saveAs.add(work);
                    }
                }
            }
            EPMCheckinDataContainer ci = null;
            // The container decides the final check-in list from the three groups. It is put into
            // the MethodContext under its class name so that code running later in the same
            // request can find it.
            ci = new EPMCheckinDataContainer(workspace, checkIns, famTableCheckins, saveAs);
            MethodContext.getContext().put(EPMCheckinDataContainer.class.getName(), ci);
            // Only the first collected note is passed to the batch check-in; per-object notes from
            // the options are applied afterwards by setNote.
            WTCollection objectForCheckIn = ci.getToCheckin();
            if (objectForCheckIn != null && objectForCheckIn.size() > 0) {
                if (notesList.size() > 0) {
                    note = (String) notesList.get(0);
                } else {
                    note = "";
                }
                try {
                    // The checked-in iterations this call returns become the keys for the rest of
                    // the method, so the folder moves and the final refresh work on them.
                    QueryResult checkedInObjs = WorkInProgressHelper.service.checkin(objectForCheckIn, note);
                    Iterator all = checkedInObjs.persistableIterator();
                    while (all.hasNext()) {
                        Object key = all.next();
                        // Get and remove the checkinoption using the
                        // workingobject as the key.
                        Object value = map.remove(key);

                        // Now do a put to map the option to the latest object.
                        map.put(key, value);
                    }
                } catch (WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }
            } else {
                // When nothing needs a check-in, the family-table pre- and post-check-in hooks
                // still run, on an empty list.
                EPMStandardBaselineService.checkFamilyTablesOnPreCheckin(new WTArrayList());
                EPMStandardBaselineService.processFamilyTablesOnPostMultyCheckin();
            }

            // The family-table keys are connected to the map's keys so that both refer to the same
            // instances; they are reconnected again after the folder moves.
            WTKeyedMap familyTableByMember = ci.getFamilyTableByMember();
            familyTableByMember.wtKeySet().connectAll(map.wtKeySet(), false);

            WTKeyedMap successfullyFamilyTablePostMemberes = new WTKeyedHashMap();
            WTKeyedMap familyTablePostMemberes = new WTKeyedHashMap();
            Vector folderSetVec = new Vector();
            // Second pass: collects the non-part Workables whose option names a target folder.
            Iterator iter = map.wtKeySet().persistableIterator();
            while (iter.hasNext()) {
                Object entity = iter.next();
                if (entity instanceof Workable && !(entity instanceof WTPart)) {
                    Workable wk = (Workable) entity;

                    CheckinOption copt = (CheckinOption) map.get(wk);
                    if (copt != null && copt.folder != null) {
                        folderSetVec.addElement(wk);
                    }
                }
            }
            // Nothing below is moved, validated or recorded in initialCheckins unless at least one
            // document has a target folder.
            if (!folderSetVec.isEmpty()) {
                initialCheckins.addAll(folderSetVec);
                try {
                    // Soft-type validation runs on every object about to move, before any move, so
                    // a failure leaves the folders unchanged and rolls back the check-ins.
                    EPMSoftTypeServerUtilities.validateOnCheckin(initialCheckins);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                WTValuedHashMap changeFolder = new WTValuedHashMap();
                WTValuedHashMap sameContainerFolders = new WTValuedHashMap();
                WTValuedHashMap otherContainerFolders = new WTValuedHashMap();

                // Group the objects by target folder and check whether they
                // all stay in their current container.
                boolean allInSameContainer = true;
                WTCollection folderCollection = null;

                // Each object is added to its folder's group in folderSetMap and to changeFolder.
                // For example, three documents with two bound for a folder in their own container
                // and one bound for another container's folder form two groups, and the flag
                // becomes false.
                for (WTContained obj : (Vector<WTContained>) folderSetVec) {
                    CheckinOption copt = ((CheckinOption) map.get(obj));
                    folderCollection = (WTCollection) folderSetMap.get(copt.folder);
                    if (folderCollection == null) {
                        folderCollection = new WTArrayList();
                        folderSetMap.put(copt.folder, folderCollection);
                    }
                    folderCollection.add(obj);

                    // One object that leaves its container is enough to send the whole batch,
                    // same-container objects included, through moveToAnotherContainer rather than
                    // changeFolder.
                    if (EPMContainerHelper.inSameContainer(obj, copt.folder)) {
                        sameContainerFolders.put(obj, copt.folder);
                    } else {
                        allInSameContainer = false;
                        otherContainerFolders.put(obj, copt.folder);
                    }
                    changeFolder.put(obj, copt.folder);
                }

                WTCollection movedFolderObjects;
                // The move returns the moved objects, which replace the earlier ones in every
                // structure reconnected below.
                if (allInSameContainer) {
                    movedFolderObjects = FolderHelper.service.changeFolder(changeFolder);
                } else {
                    movedFolderObjects = EPMHelper.moveToAnotherContainer(changeFolder);
                }

                // The family-table map and both post-member maps are reconnected to the moved
                // objects so they do not keep the objects from before the move.
                familyTableByMember.wtKeySet().connectAll(movedFolderObjects, false);

                successfullyFamilyTablePostMemberes.wtKeySet().connectAll(movedFolderObjects, false);
                familyTablePostMemberes.wtKeySet().connectAll(movedFolderObjects, false);

                // Connect folder moved objects to map.keys
                map.wtKeySet().connectAll(movedFolderObjects, false);
            }

            // Family-table conflicts found during check-in fail the whole call at this point; the
            // exception rolls back the check-ins and folder moves already done.
            if (ci != null && ci.isFamilyTablePostCheckinConflicts()) {
                Object[] args = new Object[] { "", "" };
                throw new WTException(EPMRESOURCE, "31", args);
            }

            // The build runs only when the caller passed sources or referenced sources, and it
            // runs inside the same transaction.
            if ((sources != null && sources.size() > 0)
                    || (referSources != null && referSources.size() > 0)) {
                QueryResult qResult = null;
                long currentBuildTime = logger.starttiming("Build is started ...");
                try {
                    qResult = processBuild(sources, referSources, workspace,
                            bldRslvDelegates);
                } finally {
                    logger.elapsedTime(" Build is finished ...", currentBuildTime);
                } // end of try finally for build
                // A built target that is also a key has its option re-keyed to the returned
                // target. A target with no option is not added, so the map never grows from the
                // build.
                while (qResult.hasMoreElements()) {
                    BuildTarget bt = (BuildTarget) qResult.nextElement();
                    CheckinOption copt = (CheckinOption) map.remove(bt);
                    if (copt != null) {
                        map.put(bt, copt);
                    }

                }
            }

            // Check in the remaining parts...
            WTCollection checkinparts = new WTArrayList();
            List nLst = new ArrayList();
            // Parts are handled after the build, and only those still checked out are checked in.
            // The iterator's class filter skips every non-part key.
            iterator = map.wtKeySet().persistableIterator(wt.part.WTPart.class, true);
            while (iterator.hasNext()) {

                WTPart part = (WTPart) iterator.next();
                CheckinOption copt = (CheckinOption) map.get(part);

                // The note list grows together with checkinparts, so it is never empty when
                // checkinparts has entries and the get(0) below is valid.
                if (WorkInProgressHelper.isCheckedOut(part)) {

                    checkinparts.add(part);
                    nLst.add((copt.note != null) ? copt.note : "");
                }
            }

            if (checkinparts.size() > 0) {
                // As with documents, one note (the first part's) goes to the batch check-in, and
                // setNote applies each option's own note afterwards.
                note = (String) nLst.get(0);
                try {

                    QueryResult checkedInObjs = WorkInProgressHelper.service.checkin(checkinparts,
                            note);
                    Iterator all = checkedInObjs.persistableIterator();
                    while (all.hasNext()) {
                        Object key = all.next();
                        // Get and remove the checkinoption using the
                        // workingobject as the key.
                        Object value = map.remove(key);

                        // Now do a put to map the option to the latest object.
                        map.put(key, value);
                    }

                } catch (WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }

            }

            // Parts with a target folder are moved in the same way as documents. Each is added to
            // initialCheckins and folderSetMap, but the family-table maps are not reconnected.
            List foldParts = new ArrayList();

            iter = map.wtKeySet().persistableIterator(WTPart.class, true);
            while (iter.hasNext()) {
                Object entity = iter.next();
                if (entity instanceof WTPart) {
                    WTPart wk = (WTPart) entity;

                    CheckinOption copt = (CheckinOption) map.get(wk);
                    if (copt != null && copt.folder != null) {
                        foldParts.add(wk);
                    }
                }
            }
            // The parts are validated by no soft-type check here; they go straight to the move.
            if (!foldParts.isEmpty()) {
                initialCheckins.addAll(foldParts);
                WTValuedHashMap changeFolder = new WTValuedHashMap();

                // Group the parts by target folder and check whether they
                // all stay in their current container.
                boolean allInSameContainer = true;
                WTContained obj = null;
                WTCollection folderCollection = null;
                for (int i = 0; i < foldParts.size(); i++) {

                    obj = (WTContained) foldParts.get(i);
                    CheckinOption copt = ((CheckinOption) map.get(obj));
                    folderCollection = (WTCollection) folderSetMap.get(copt.folder);
                    if (folderCollection == null) {
                        folderCollection = new WTArrayList();
                        folderSetMap.put(copt.folder, folderCollection);
                    }
                    folderCollection.add(obj);

                    // The same all-or-nothing rule as for documents: one part leaving its
                    // container sends every part through moveToAnotherContainer.
                    if (!EPMContainerHelper.inSameContainer(obj, copt.folder)) {
                        allInSameContainer = false;
                    }
                    changeFolder.put(obj, copt.folder);
                }

                WTCollection movedPartObjects;
                if (allInSameContainer) {
                    movedPartObjects = FolderHelper.service.changeFolder(changeFolder);
                } else {
                    movedPartObjects = EPMHelper.moveToAnotherContainer(changeFolder);
                }
                // Connect folder moved objects to map.keys
                map.wtKeySet().connectAll(movedPartObjects, false);
            }

            try {
                // Notes are set after all check-ins and moves so they land on the final
                // iterations; only iterations whose note actually differs are updated.
                setNote(map);
            } catch (WTPropertyVetoException ex) {
                throw new WTException(ex);
            }

            // Refresh the keys as we need the latest iterations of the
            // objects
            WTCollection refreshed = CollectionsHelper.manager.refresh(map.wtKeySet());
            // Only Workables from the refreshed keys are kept. This vector drives the dependency
            // check, the as-stored configuration and the completion event.
            Vector newKeyVec = new Vector();
            Iterator itr = refreshed.persistableIterator(Workable.class, true);
            while (itr.hasNext()) {
                newKeyVec.addElement((Workable) itr.next());
            }
            // Work on the refreshed objects from here on
            QueryResult qResult = new QueryResult(new ObjectVector(newKeyVec));
            // Dependencies are checked against the refreshed iterations, and a failure here still
            // rolls back the whole transaction.
            BaselineServiceUtility.checkDependencies(qResult, workspace);

            try {
                // The as-stored configuration receives the model iterations resolved by
                // checkForMissingModels, so drawings can record models that are not in the
                // workspace.
                EPMAsStoredHelper.createEPMAsStoredConfig(newKeyVec, missingModels, workspace);
            } catch (WTPropertyVetoException wtpve) {
                throw new WTException(wtpve);
            }

            // Initial check-in data is deleted only for objects that were given a target folder,
            // documents and parts alike.
            InitialCheckinDataManager.delete(initialCheckins);

            // The completion event carries the refreshed iterations together with the workspace's
            // document config spec.
            EPMEventServiceHelper.service.dispatchCheckInCompleteEvent(qResult
                    .getObjectVectorIfc().getVector(), workspace.getDocConfigSpec());

            // The working-to-original map is refreshed so listeners see current objects. The event
            // is vetoable and precedes the commit, so a veto rolls everything back.
            dispatchPostWorkspaceCheckinEvent(workspace, CollectionsHelper.manager
                    .refresh(workingToOriginalMap));
            trx.commit();
            // Clearing trx marks the commit as done, so the finally block does not roll back.
            trx = null;
            // The returned set holds the map's keys, which at this point are the checked-in and
            // moved iterations.
            inputs = new WTHashSet();
            inputs.addAll(map.wtKeySet());
        } catch (NotAuthorizedException ae) {
            // Authorization failures become conflicts. Denied folders give one error per folder on
            // all the objects bound for it, and other denied objects that are keys get an
            // individual error. If neither applies, the original exception is rethrown.
            eNOC = new EPMNonoverridableConflicts(EPMNonoverridableConflicts.CheckinException.class);
            WTCollection aed = ae.getObjectIdentifiers();
            if (aed != null) {
                WTCollection folderGroups = aed.subCollection(wt.folder.Folder.class);
                if (folderGroups != null && folderGroups.size() > 0) {
                    Iterator f = folderGroups.persistableIterator();
                    WTSet folderSet = new WTHashSet();
                    while (f.hasNext()) {
                        Object folderItem = f.next();
                        // folderSet ensures a folder that appears more than once in the denied
                        // identifiers adds its message only once.
                        if (!folderSet.contains(folderItem)) {
                            Folder folder = (Folder) folderItem;
                            String folderName = folder.getFolderPath();
                            WTMessage conflictMessage = new WTMessage(EPMNonoverridableConflictsRB.class
                                    .getName(), "64", new String[] { folderName });
                            // The objects for a folder come from folderSetMap, which is filled
                            // only during the moves; a folder denied before any move was grouped
                            // finds no entry there.
                            eNOC.addErrors((WTCollection) folderSetMap.get(folder),
                                    conflictMessage);
                            folderSet.add(folder);
                        }
                    }
                    // Folders are removed so the loop below only sees the other denied objects.
                    aed.removeAll(folderGroups);
                }
                if (aed.size() > 0) {
                    // Each denied object that has an option in the map gets an error and is
                    // removed from the collection; denied objects that are not keys are left in it
                    // and get no error.
                    Iterator denied = aed.persistableIterator();
                    while (denied.hasNext()) {
                        Persistable persistable = (Persistable) denied.next();
                        if ((CheckinOption) map.get(persistable) != null) {
                            eNOC.addError(persistable,
                                    new WTMessage(EPMNonoverridableConflictsRB.class.getName(), "320", null));
                            denied.remove();
                        }
                    }
                }
            }
            // When conflicts were found, this return does not reach the caller: the finally block
            // throws them, and that exception replaces the return.
            if (eNOC.isConflicts()) {
                return inputs;
            } else {
                throw ae;
            }

        } finally {
            // The finally steps run in order: clear the in-progress flag, roll back if the commit
            // was not reached, log the elapsed time, then throw any collected conflicts, so the
            // rollback always happens before the conflict exception.
            BaselineServiceUtility.setCheckinOrMoveInProgress(false);
            if (trx != null) {
                trx.rollback();
            }
            logger.elapsedTime(" Checkin is finished ...", currentTime);
            // Only the authorization handler sets eNOC, so conflicts are thrown only on that path.
            if (eNOC != null && eNOC.isConflicts()) {
                eNOC.throwException();
            }
        }
        // Reached only after a successful commit, with inputs holding the final keys.
        return inputs;
    }

    /**
     * Builds the targets of the given sources and populates the workspace with
     * any built targets that have a version in its baseline.
     */
    private static QueryResult processBuild(WTCollection sources,
            WTCollection refSources,
            EPMWorkspace workspace,
            BuildResolverDelegate[] bldRslvDelegates) throws WTException {
        ConfigSpec configSpec = null;

        QueryResult result = new QueryResult();
        // A container reference is built from the key of the workspace's container, for the
        // project test below.
        WTContainerRef container = WTContainerRef.newWTContainerRef((ObjectIdentifier) workspace
                .getContainerReference().getKey());
        // In a project the build uses a sandbox config spec over the document config spec filtered
        // with EPMFilters.NO_WORKING; otherwise it uses that filtered spec directly.
        if (EPMContainerHelper.isProject(container)) {
            try {
                configSpec = SandboxConfigSpec.newSandboxConfigSpec(container, true, false, null,
                        new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(),
                                EPMFilters.NO_WORKING));
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        } else {
            configSpec = new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(),
                    EPMFilters.NO_WORKING);
        }
        try {
            result = BuildHelper.service.buildTargetsForSource(sources, refSources,
                    bldRslvDelegates, configSpec);
        } catch (WTException e) {
            // NoRulesToBuildException is swallowed, so result stays the empty QueryResult and the
            // check-in goes on with no targets; any other WTException propagates.
            if (!(e instanceof NoRulesToBuildException)) {
                throw e;
            }
        }

        // Only built targets that have some version in the workspace checkpoint's baseline are
        // populated into the workspace, using the workspace's populate rule.
        QueryResult objsToBePopulate = BaselineServiceUtility.isAnyVersionInBaseline(result,
                workspace.getCheckpoint());

        if (objsToBePopulate.size() > 0) {
            EPMBaselineHelper.service.populate(workspace,
                    objsToBePopulate.getObjectVectorIfc().getVector(),
                    workspace.getPopulateRule());
        }

        return result;
    }

    private static void setDefaultCheckinOption(WTKeyedMap map) throws WTException {
        // Every key without an option gets a new CheckinOption, so later passes can read copt.note
        // and copt.folder; keys that already have an option are left unchanged.
        Iterator itr = map.wtKeySet().persistableIterator();
        while (itr.hasNext()) {
            Object object = itr.next();
            CheckinOption copt = (CheckinOption) map.get(object);
            if (copt == null) {
                map.put(object, new CheckinOption());
            }
        }
    }

    private static void setNote(WTKeyedMap map) throws WTException, WTPropertyVetoException {
        // Collects every changed Workable so that all note changes are persisted in one update
        // call.
        WTCollection objectToPersist = new WTArrayList();

        Iterator itr = map.wtKeySet().persistableIterator(Workable.class, true);
        while (itr.hasNext()) {
            Workable workable = (Workable) itr.next();
            CheckinOption copt = (CheckinOption) map.get(workable);
            if (copt != null && copt.note != null) {
                String note = VersionControlHelper.getNote(workable);
                // The note is written only when the option has one and it differs from the
                // iteration's current note. For example, option note "A" with current note null is
                // set, while "A" over an existing "A" is skipped.
                if (note == null || !note.equals(copt.note)) {

                    try {
                        VersionControlHelper.setNote(workable, copt.note);
                        objectToPersist.add(workable);
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                }
            }
        }
        // The update is skipped entirely when no note changed.
        if (!objectToPersist.isEmpty()) {
            PersistenceServerHelper.manager.update(objectToPersist);
        }
    }

    private static void setDefaultCheckinFolder(EPMWorkspace workspace,
            WTKeyedMap map,
            WTCollection newObjs) throws WTException {
        CheckinOption copt = null;
        WTCollection objects = new WTArrayList();
        WTKeyedMap targetLoc = null;

        // New objects are iterated by query key, and the option is looked up with that key.
        // Objects without a folder are connected into the map's key set so the location lookup
        // gets the map's instances.
        WTSet newMapSet = map.wtKeySet();
        Iterator it = newObjs.queryKeyIterator();
        while (it.hasNext()) {
            QueryKey key = (QueryKey) it.next();
            copt = (CheckinOption) map.get(key);
            // An option is needed for every new object here, which setDefaultCheckinOption
            // guarantees for any object that is a map key.
            if (copt.folder == null) {
                objects.connect(key, newMapSet);
            }
        }
        if (objects.size() > 0) {
            // Target locations are resolved in one call for all new objects that lack a folder.
            targetLoc = InitialCheckinDataManager.getTargetLocation(workspace, objects, false);
            for (Object key : targetLoc.wtKeySet()) {
                copt = (CheckinOption) map.get(key);
                // The folder is written into the shared option object itself, so the caller's map
                // sees it without a put.
                copt.folder = (Folder) targetLoc.get(key);
            }
        }
    }

    private static void dispatchPreWorkspaceCheckinEvent(EPMWorkspace ws,
            WTKeyedMap workingToOriginalMap) throws WTException {
        // Listeners get an unmodifiable view of the working-to-original map, so they can read it
        // but not change it.
        EPMWorkspaceManagerEvent preWorkspaceCheckinEvent = new EPMWorkspaceManagerEvent(
                "PRE_WORKSPACE_CHECKIN", ws, CollectionsHelper
                        .unmodifiableWTKeyedMap(workingToOriginalMap));
        // A vetoing listener raises an exception from this dispatch, which aborts the check-in
        // inside the transaction.
        ManagerServiceFactory.getDefault().dispatchVetoableEvent(preWorkspaceCheckinEvent,
                EPMWorkspaceManagerEvent
                        .generateEventKey("PRE_WORKSPACE_CHECKIN"));

    }

    private static void dispatchPostWorkspaceCheckinEvent(EPMWorkspace ws,
            WTKeyedMap workingToOriginalMap) throws WTException {
        EPMWorkspaceManagerEvent postWorkspaceCheckinEvent = new EPMWorkspaceManagerEvent(
                "POST_WORKSPACE_CHECKIN", ws, CollectionsHelper
                        .unmodifiableWTKeyedMap(workingToOriginalMap));
        ManagerServiceFactory.getDefault().dispatchVetoableEvent(postWorkspaceCheckinEvent,
                EPMWorkspaceManagerEvent
                        .generateEventKey("POST_WORKSPACE_CHECKIN"));

    }

    /**
     * Creates the map from each working copy to its original object; new
     * objects map to null.
     * 
     * @param objects
     * @param newObjs
     * @return
     */
    private static WTKeyedMap createWorkingToOrignalMap(WTCollection objects, WTCollection newObjs)
            throws WTException {
        // Each Workable is classified: a working copy is queued for the original lookup, a new
        // object maps to null, and any other EPMDocument or WTPart becomes an error. Other
        // Workables are left out of the map without an error.
        WTCollection workingObjects = objects.subCollection(Workable.class, true);
        WTKeyedMap oldMap = new WTKeyedHashMap(workingObjects.size());
        WTHashSet workingCopies = new WTHashSet();
        Collection errorElements = new HashSet();

        Iterator itr = workingObjects.persistableIterator();
        while (itr.hasNext()) {
            Workable workable = (Workable) itr.next();
            // Working-copy status is checked first, so a working copy is never counted as new even
            // if it also appears in newObjs.
            if (WorkInProgressHelper.isWorkingCopy(workable)) {
                workingCopies.add(workable);
            } else if (newObjs.contains(workable)) {
                // New objects have no original
                oldMap.put(workable, null);
            } else if (workable instanceof EPMDocument || workable instanceof WTPart) {
                String id = ((WTObject) workable).getDisplayIdentity() + "";
                Object[] args = { id };
                WTMessage message = new WTMessage(EPMRESOURCE, "409", args);
                errorElements.add(new EPMErrorElement(workable, message));
            }
        }

        // All errors are collected before this throw, so one exception lists every document or
        // part that is neither new nor a working copy.
        if (!errorElements.isEmpty()) {
            throw new EPMNonOverrideableConflictException(errorElements);
        }

        if (workingCopies.size() > 0) {
            // Originals are looked up only for the requested private checkouts among the working
            // copies.
            WTValuedMap woMap = WorkInProgressHelper.service
                    .getWorkingToOriginalMapIncludeOnlyRequestedPrivateCheckouts(workingCopies);
            // Key and value references are both inflated before getObject is called on them below.
            woMap.wtKeySet().inflate();
            woMap.wtValues().inflate();
            Map.Entry entry = null;
            for (Iterator woItr = woMap.entrySet().iterator(); woItr.hasNext();) {
                entry = (Map.Entry) woItr.next();
                // The map stores the working copy and original objects themselves rather than
                // their references.
                oldMap.put(((WTReference) entry.getKey()).getObject(), ((WTReference) entry
                        .getValue()).getObject());
            }
        }
        return oldMap;
    }

    ///////////////////////////////////////////////
    // Missing models
    ///////////////////////////////////////////////

    /**
     * Find the required drawing/model references whose model is not in the
     * workspace checkpoint.
     * 
     * @param drawings
     * @return a Map from drawings to collections of missing model masters.
     * @throws WTException
     */
    private static WTKeyedMap getMissingModels(EPMWorkspace workspace, WTSet drawings)
            throws WTException {
        // Empty input returns the shared empty keyed map without running the query.
        if (drawings.size() == 0) {
            return CollectionsHelper.EMPTY_KEYED_MAP;
        }

        // The DRAWING reference type's string form is quoted so it can sit inside the IN list of
        // the query below.
        String references = "'" + EPMReferenceType.toEPMReferenceType("DRAWING").toString() + "'";

        // For each input drawing, this selects the required DRAWING-type links whose model master
        // has no document in the checkpoint's baseline members. Each row is a drawing id followed
        // by the missing model master.
        String data = "SELECT distinct link.aid, model FROM "
                + "wt.epm.EPMDocumentMaster model, "
                + "wt.epm.structure.EPMReferenceLink link WHERE link.aid IN (:drawing) "
                + "AND link.bid = model.id AND link.required = true AND "
                + "link.referenceType IN (" + references + ") "
                + "AND model.id NOT IN (SELECT d.mid " + "FROM ("
                + "wt.epm.workspaces.EPMCheckpoint c, "
                + "wt.vc.baseline.BaselineMember no descendants bm, "
                + "wt.epm.EPMDocument d) " + "WHERE c = :cp)";

        Query query = new Query(data);

        query.setParam("cp", workspace.getCheckpoint());
        query.setParam("drawing", drawings);
        Collection result = query.executeList();
        WTKeyedMap map = new WTKeyedHashMap(result.size());

        Iterator itr = result.iterator();
        while (itr.hasNext()) {
            int i = 0;
            Object[] obj = (Object[]) itr.next();
            // Rows are grouped by drawing. For example, two rows for drawing id 101 with masters
            // M1 and M2 give one key mapped to a list of both masters.
            ObjectIdentifier drawing = ObjectIdentifier.newObjectIdentifier(EPMDocument.class,
                    ((Number) obj[i++]).longValue());
            EPMDocumentMaster model = (EPMDocumentMaster) obj[i++];
            WTCollection list = (WTCollection) map.get(drawing);
            if (list == null) {
                list = new WTArrayList();
                map.put(drawing, list);
            }
            // distinct in the query keeps a drawing-master pair from being listed twice in the
            // same group.
            list.add(model);
        }
        // Connect the keys to the input drawings so that the map holds the
        // input objects
        map.wtKeySet().connectAll(drawings, false);

        return map;
    }

    /**
     * For the input drawing iterations that are missing models, find the latest
     * as-stored iteration of each missing model.
     * 
     * @param map association between each drawing and a collection of models
     *        that are not in the workspace.
     */
    private static WTCollection getAsStoredIterations(WTKeyedMap map) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("getAsStoredIterations (input drawing objects): ", map.wtKeySet());
        }
        // Keys are predecessor iterations and values are the input drawings, as the query
        // parameters and the lookup below use them.
        WTValuedMap predecessors = VersionControlHelper.getPredecessors(map.wtKeySet(), true);

        if (logger.isDebugEnabled()) {
            logger.debug("getAsStoredIterations (drawing predecessors): ", predecessors.wtKeySet());
        }

        // No predecessors found
        if (predecessors.size() == 0) {
            return CollectionsHelper.EMPTY_COLLECTION;
        }

        String query = "SELECT drawing.bid, model "
                + "FROM wt.epm.workspaces.EPMAsStoredMember drawing, "
                + "wt.epm.workspaces.EPMAsStoredMember member, wt.epm.EPMDocument model "
                + "WHERE model.id = member.bid AND "
                + "model.mid in (:models) AND "
                + "member.aid = drawing.aid AND "
                + "drawing.bid in (:drawings) AND "
                + "drawing.owner = true";
        Query solo = new Query(query);
        solo.setParam("models", EPMHelper.addAll(map.values()));
        // Models are limited to the union of all missing masters, and drawings to the
        // predecessors; the owner flag restricts rows to as-stored configurations owned by those
        // predecessors.
        solo.setParam("drawings", predecessors.wtKeySet());

        Collection result = solo.executeList();
        WTValuedHashMap tabular = new WTValuedHashMap();

        Iterator iterator = result.iterator();
        while (iterator.hasNext()) {
            int i = 0;
            Object object[] = (Object[]) iterator.next();
            ObjectIdentifier drawingID = ObjectIdentifier.newObjectIdentifier(
                    EPMDocument.class, ((Number) object[i++]).longValue());
            EPMDocument model = (EPMDocument) object[i++];
            if (logger.isDebugEnabled()) {
                logger.debug(
                        "getAsStoredIterations (predecessor returned by query): %s", drawingID);
            }

            // Each row goes from the predecessor id back to the input drawing, and then to that
            // drawing's own missing masters.
            Object wipDrawing = predecessors.get(drawingID);
            if (logger.isDebugEnabled()) {
                logger.debug("getAsStoredIterations (Working Drawing): %s", wipDrawing);
            }

            WTCollection models = (WTCollection) map.get(wipDrawing);
            if (logger.isDebugEnabled()) {
                logger.debug("getAsStoredIterations (missingModels): %s", models);
            }

            // A model counts only if its master is missing for this particular drawing. Per master
            // the latest iteration wins; for example, rows with iterations 2 and 5 of the same
            // master keep 5, whatever order they arrive in.
            if (models.contains(model.getMasterReference())) {
                EPMDocument cur = (EPMDocument) tabular.getPersistable(model.getMasterReference());
                if (cur == null) {
                    tabular.put(model.getMasterReference(), model);
                } else if (EPMQueryHelper.isLaterIteration(model, cur)) {
                    tabular.put(model.getMasterReference(), model);
                }
            }

        }

        // Returns one iteration per resolved master; masters with no as-stored iteration are
        // simply absent.
        return tabular.wtValues();
    }

    private static EPMOverridableAction newCheckinDrwWithoutModel(WTKeyedMap map)
            throws WTException {

        // The action gets one message per drawing and missing-master pair, each attached to the
        // drawing.
        EPMOverridableAction action = EPMOverridableActions.getCheckinDrwWithoutModel();
        Iterator itr = map.wtKeySet().persistableIterator();
        while (itr.hasNext()) {
            EPMDocument drawing = (EPMDocument) itr.next();
            if (logger.isDebugEnabled()) {
                logger.debug("newCheckinDrwWithoutModel (Drawing): %s", drawing);
            }
            WTCollection models = (WTCollection) map.get(drawing);
            if (logger.isDebugEnabled()) {
                logger.debug("newCheckinDrwWithoutModel (missing models): " + models);
            }
            Iterator iter = models.persistableIterator();
            EPMDocumentMaster master = null;
            while (iter.hasNext()) {
                master = (EPMDocumentMaster) iter.next();
                // Both display identifiers go into the message arguments, drawing first and then
                // model.
                Object[] args = new Object[] { IdentityFactory.getDisplayIdentifier(drawing),
                        IdentityFactory.getDisplayIdentifier(master) };
                action.addElement(drawing, new WTMessage(EPMRESOURCE, "212", args));
            }
        }

        return action;
    }

    /**
     * Finds the required models of the checked-in drawings that are not in the
     * workspace, validates checking in the drawings without them and resolves
     * the model iterations to use instead.
     * 
     * @param set the objects to be checked in.
     * @return the resolved model iterations.
     * @throws WTException on un-specific server error
     */
    private static WTSet checkForMissingModels(EPMWorkspace ws, WTSet set) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("checkForMissingModels (input check in list>>): ", set);
        }
        // Only CADDRAWING documents are considered; every other object in the check-in set is
        // ignored here.
        WTSet drawings = filterOnDrawings(set);
        if (logger.isDebugEnabled()) {
            logger.debug("checkForMissingModels (drawing objects): ", drawings);
        }
        // Only drawings that own their as-stored configuration are checked for missing models.
        WTSet ownerDrawing = new WTHashSet(EPMAsStoredHelper.filterOwners(drawings));

        if (logger.isDebugEnabled()) {
            logger.debug("checkForMissingModels (owner drawing): " + EPMLogHelper.toString(ownerDrawing));
        }
        WTKeyedMap map = getMissingModels(ws, ownerDrawing);

        if (logger.isDebugEnabled()) {
            logger.debug("checkForMissingModels (drawing with missing models): " + EPMLogHelper.toString(map));
        }

        // No reason to continue if we have all the model dependencies
        if (map.size() == 0) {
            return CollectionsHelper.EMPTY_SET;
        }

        // The drawing-without-model action is validated against the drawings that are missing
        // models, before any model iteration is resolved.
        newCheckinDrwWithoutModel(map).validateAction(map.wtKeySet());
        WTHashSet doNotCheckForAccess = new WTHashSet();
        WTSet allMissingModels = EPMHelper.addAll(map.values());

        // As-stored iterations are resolved first
        if (allMissingModels.size() > 0) {
            // As-stored iterations are resolved first; their masters are then removed, so the
            // config-spec lookup below covers only what is still unresolved.
            WTCollection asStored = getAsStoredIterations(map);
            doNotCheckForAccess.addAll(asStored);
            if (logger.isDebugEnabled()) {
                logger.debug("checkForMissingModels (as-stored baseline rule): ", asStored);
            }
            // Masters resolved from as-stored are removed so the same master is not resolved
            // twice.
            allMissingModels.removeAll(EPMHelper.extractMasters(asStored));
        }

        // Then bring in the latest iterations based on the workspace
        // config spec
        if (allMissingModels.size() > 0) {
            try {
                logger.debug("checkForMissingModels (remaining unresolvedMasters): ",
                        allMissingModels);
                // Remaining masters are resolved through the workspace document config spec
                // combined with a latest, non-working spec.
                WTCollection latest = navigateIterations(allMissingModels, ws
                        .getDocConfigSpec());
                doNotCheckForAccess.addAll(latest);
                if (logger.isDebugEnabled()) {
                    logger
                            .debug(
                                    "checkForMissingModels (workspace doc config spec and latest rules): ",
                                    latest);
                }
                if (logger.isDebugEnabled()) {
                    // This removal only serves the debug log: the returned set does not change,
                    // and the removal does not happen at all when debug is off.
                    allMissingModels.removeAll(EPMHelper.extractMasters(doNotCheckForAccess));
                    logger
                            .debug(
                                    "checkForMissingModels (unresolvedMasters after applying workspace doc CS and latest rules): ",
                                    allMissingModels);
                }
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }

        return doNotCheckForAccess;
    }

    /**
     * Get latest with respect to the input config spec.
     */
    private static WTCollection navigateIterations(WTCollection masters, ConfigSpec spec)
            throws WTException, WTPropertyVetoException {
        // The query applies two config specs to the documents of the given masters: the caller's
        // spec and a default spec built below.
        Query solo = new Query("SELECT d FROM wt.epm.EPMDocument d "
                + "WHERE d.mid IN (:masters) "
                + "config spec d configSpec(:cs), configSpec(:latest)");
        solo.setParam("masters", masters);
        solo.setParam("cs", spec);

        // The second spec is a default document config spec with working copies excluded.
        EPMDocConfigSpec latest = EPMDocConfigSpec.newEPMDocConfigSpec();
        latest.setWorkingIncluded(false);
        solo.setParam("latest", latest);

        Collection col = solo.executeList("d");
        // An empty result returns the shared empty collection rather than a new list.
        if (col.size() == 0) {
            return CollectionsHelper.EMPTY_COLLECTION;
        }
        return new WTArrayList(col);
    }

    /**
     * Given the input set, filter objects that are of drawing type.
     * 
     * @param set the set of EPMDocument objects.
     * 
     * @return the subset of objects in the input set whose document type is
     *         CADDRAWING
     * @throws WTException on un-specific server error.
     */
    protected static WTSet filterOnDrawings(WTSet set) throws WTException {
        if (set.size() == 0) {
            return CollectionsHelper.EMPTY_SET;
        }

        WTHashSet subset = new WTHashSet();
        EPMDocumentType drawingType = EPMDocumentType.toEPMDocumentType("CADDRAWING");
        // The class filter on the iterator skips non-EPMDocument objects, so mixed sets can be
        // passed safely.
        Iterator iterator = set.persistableIterator(EPMDocument.class, true);
        while (iterator.hasNext()) {
            EPMDocument doc = (EPMDocument) iterator.next();
            // The type is compared with equals, so only documents whose type is exactly CADDRAWING
            // are kept.
            if (doc.getDocType().equals(drawingType)) {
                subset.add(doc);
            }
        }

        return subset;
    }
}
