/*
 * Checks objects out into an EPM workspace's folder, or converts existing checkouts to another
 * work-in-progress state, and returns original-to-working-copy pairs. checkout refreshes the input
 * and sorts it with groupOriginals, then runs non-latest EPMDocuments through
 * isNonLatestConflictOverridden. Inside one transaction it hands family tables to
 * putFTCheckoutInfo, passes everything else to WorkInProgressHelper.service.checkout, and merges
 * both results. While non-latest documents are being processed, EPMWorkspaceHelper's
 * non-latest-checkout flag is set, and finally always clears it. Objects already checked out
 * elsewhere become nonoverridable errors naming the holder and workspace, and permitted non-latest
 * checkouts are reported as warning messages.
 */
package wt.epm.workspaces;

import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import wt.conflict.ConflictException;
import wt.conflict.MessageServerHelper;
import wt.epm.EPMDocument;
import wt.epm.familytable.EPMNewIterationDataContainer;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.query.Query;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.EPMNonoverridableConflictsRB;
import wt.epm.util.EPMOverridableActions;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.RefreshSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.method.MethodContext;
import wt.org.WTUser;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionControlHelper;
import wt.vc.wip.CheckoutLink;
import wt.vc.wip.NonLatestCheckoutValidator;
import wt.vc.wip.ObjectsAlreadyCheckedOutException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressState;
import wt.vc.wip.Workable;

/**
 * This class is responsible for checking out objects into the workspace
 * and change checkout state.
 * It also check for conflicts.
 *
 * @see wt.epm.workspaces.EPMWorkspaceHelper
 */
class WorkspaceCheckoutManager {

    private static final EPMLogger logger = EPMLogger.getLogger(WorkspaceCheckoutManager.class);

    /**
     * Checks out objects into the workspace.
     * @param aWorkspace the workspace the object
     * checked out into.
     * @param aWsCollection objects should be checked out.
     * It may contain EPMDocuments, other Workables and/or EPMSepFamilyTables
     * @param aServerNote server note
     * @param aWipState <code> WorkInProgressState </code> state depends on operation to check out
     * into the workspace with intent to modify,to update physically.
     * @return mappings original object to working copy.
     * @exception WTException
     * @exception ConflictException
     */
    static WTValuedMap checkout(EPMWorkspace aWorkspace, WTCollection aWsCollection, String aServerNote, WorkInProgressState aWipState) throws WTException, ConflictException {
        long sTime = logger.starttiming(" Checkout is started ...");
        WTValuedMap resultMapOriginalToWorking = new WTValuedHashMap(aWsCollection.size());
        // The refresh forces a fresh read from the database and requests locks, so the grouping
        // and latest-iteration checks below work on current state rather than cached copies.
        RefreshSpec lRefreshSpec = new RefreshSpec();
        try {
            lRefreshSpec.setForceRefresh(true);
            lRefreshSpec.setLock(true);
        }
        catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }
        WTCollection aRefreshedColl = CollectionsHelper.manager.refresh(aWsCollection, lRefreshSpec);
        WTCollection lCheckOutColl = new WTArrayList();
        WTCollection aVetoedForNonlatestValidationCollection = new WTArrayList();
        WTArrayList lFamilyTableCheckOutColl = new WTArrayList();

        // After this call lCheckOutColl holds documents and other Workables. The vetoed list holds
        // the non-latest EPMDocuments, which are also in lCheckOutColl, and the family-table list
        // holds the EPMSepFamilyTables.
        groupOriginals(aRefreshedColl, lCheckOutColl, aVetoedForNonlatestValidationCollection, lFamilyTableCheckOutColl);

        WTCollection aOverrideList = null;
        // Private-working checkouts skip the non-latest validation, which leaves aOverrideList
        // null so no warnings are added later. A ConflictException from this validation is raised
        // before any transaction starts.
        if (!aWipState.equals(WorkInProgressState.PRIVATE_WORKING)) {
            aOverrideList = isNonLatestConflictOverridden(aWorkspace, aVetoedForNonlatestValidationCollection);
        }

        Transaction lTransaction = null;
        try {
            lTransaction = new Transaction();
            lTransaction.start();

            // The flag is set only when non-latest documents are present. The finally block clears
            // it in every case, including when a later step throws.
            if (!aVetoedForNonlatestValidationCollection.isEmpty()) {
                EPMWorkspaceHelper.setNonlatestCheckoutInProgress(true);
            }
            
            // Checks out EPMDocuments and Workables

            // EPMFamilyTables have special
            // handling
            // remember family table objects
            EPMNewIterationDataContainer lContainer = putFTCheckoutInfo(aWorkspace, lCheckOutColl, lFamilyTableCheckOutColl);

            WTCollection aCheckouts = CollectionsHelper.EMPTY_COLLECTION;
            if (!lCheckOutColl.isEmpty()) {
                try {
                    long sT = logger.starttiming(" Call to WorkInProgressHelper.checkout() is started ...");
                    // The workspace folder is the target folder, and aWipState and the true flag
                    // are passed to the service unchanged.
                    aCheckouts = WorkInProgressHelper.service.checkout(lCheckOutColl, aWorkspace.getFolder(), aServerNote, true, aWipState);
                    logger.elapsedTime("Call to WorkInProgressHelper.checkout() ended. ", sT);
                }
                catch (ObjectsAlreadyCheckedOutException papce) {
                    EPMNonoverridableConflicts lConflicts = new EPMNonoverridableConflicts(EPMNonoverridableConflicts.CheckoutException.class);
                    WTValuedMap lCheckedOutObjectsMap = papce.getCheckedOutMap();

                    // Masters are collected so that a single query can find, for each master, the
                    // workspace whose checkpoint contains a working iteration of it.
                    WTSet lMasters = new WTHashSet();
                    Iterator lItr = lCheckedOutObjectsMap.keySet().iterator();
                    while (lItr.hasNext()) {
                        Workable lObject = (Workable)(((ObjectReference)(lItr.next())).getObject());
                        lMasters.add(lObject.getMaster());
                    }

                    // The query joins each document to its master, each checkpoint to the document
                    // through baseline membership, and each workspace to its checkpoint. It keeps
                    // only documents in the WORKING state whose master is in the parameter set.
                    Query lQuery = new Query("select m.id, ws "
                            + "  from wt.epm.EPMDocument doc,"
                            + "        wt.epm.EPMDocumentMaster m,"
                            + "        wt.epm.workspaces.EPMCheckpoint ch,"
                            + "        wt.epm.workspaces.EPMWorkspace ws, "
                            + "       ( m, wt.epm.MasterIteration iLink, doc), "
                            + "       ( ch, wt.vc.baseline.BaselineMember no descendants "
                            + "mLink,  doc), "
                            + "       ( ws, wt.epm.workspaces.WorkspaceCheckpoint wsCh, ch)"
                            + "  where m.id in (:mids) and "
                            + "doc.checkoutInfo.state='"+
                            WorkInProgressState.WORKING + "'");
                    lQuery.setParam("mids", lMasters);
                    lQuery.mapResultOnParam("mids", "m.id");
                    // Authorization checks are disabled for this lookup, so workspaces are
                    // returned regardless of the current user's access. execute yields a map from
                    // master reference to workspace, which is read below with getMasterReference.
                    lQuery.setUseAuthorization(false);
                    Map lMasterWSMap = lQuery.execute("m.id", "ws");

                    lItr = lCheckedOutObjectsMap.keySet().iterator();
                    while (lItr.hasNext()) {
                        Workable lObject = (Workable)(((ObjectReference)(lItr.next())).getObject());
                        // Report the user and the workspace the object is checked out into
                        ObjectReference lReference = (ObjectReference)(lCheckedOutObjectsMap.get(lObject));
                        EPMWorkspace lWS = (EPMWorkspace)lMasterWSMap.get(lObject.getMasterReference());
                        // When no workspace was found for the master, an empty string is shown in
                        // its place.
                        Object lDisplayedWorkspace = (lWS!=null)?IdentityFactory.getDisplayIdentity(lWS):"";
                        WTMessage lNonoverridableMessage = null;

                        // When the holding user is known, the message gives the user's full name
                        // and the workspace; otherwise it gives only the workspace.
                        if (lReference != null && lReference.getObject() != null) {
                            lNonoverridableMessage = new WTMessage(EPMNonoverridableConflictsRB.class.getName(), "211", new Object[]{((WTUser)(lReference.getObject())).getFullName(), lDisplayedWorkspace});
                        }
                        else {
                            lNonoverridableMessage = new WTMessage(EPMNonoverridableConflictsRB.class.getName(), "212", new Object[]{lDisplayedWorkspace});
                        }
                        lConflicts.addError(lObject.getMaster(), lNonoverridableMessage);
                    }
                    // All collected errors are raised together. The transaction is then never
                    // committed, so the finally block rolls it back.
                    lConflicts.throwException();
                }
                catch (WTPropertyVetoException wtpve) {
                    throw new WTException(wtpve);
                }
            }

            // Add Original Objects and WorkingCopies to resultMapOriginalToWorking
            getFamilyTableCheckOutResult(lContainer, resultMapOriginalToWorking, lFamilyTableCheckOutColl);

            // Checkout links cover the regular objects; family-table pairs were already added from
            // the container's id map.
            Iterator aListIterator = aCheckouts.persistableIterator();
            while (aListIterator.hasNext()) {
                CheckoutLink aCheckout = (CheckoutLink)aListIterator.next();
                resultMapOriginalToWorking.put(aCheckout.getOriginalCopy(), aCheckout.getWorkingCopy());
            }

            long sTR = logger.starttiming("Commiting checkout transaction....");
            lTransaction.commit();
            logger.elapsedTime("Commited checkout transaction.", sTR);
            // Clearing the reference marks success. The finally block rolls back only a non-null
            // transaction and adds the non-latest warnings only after a commit.
            lTransaction = null;
        }
        finally {
            EPMWorkspaceHelper.setNonlatestCheckoutInProgress(false);
            if (lTransaction != null) {
                lTransaction.rollback();
            }
            else {
                if (aOverrideList != null && (!aOverrideList.isEmpty())) {
                    createNonlatestWarningMessages(aOverrideList);
                }
            }
            logger.elapsedTime(" Checkout is finished ...", sTime);
        }
        return resultMapOriginalToWorking;
    }

    /**
     * Converts check out state into intermediate state.
     *
     * @param aWorkspace EPM Workspace
     * @param aCollection workables to convert check out state of.
     * @param aWipState <code> WorkInProgressState </code> converts state depends on operation to perform with
     * workspace objects.
     * @return converted objects mapping
     * @throws WTException
     */
    static WTValuedMap convertCheckout(EPMWorkspace aWorkspace, WTCollection aCollection, WorkInProgressState aWipState) throws WTException {
        long sTime = logger.starttiming(" ConvetCheckout is started ...");
        WTValuedMap resultMapOriginalToWorking = new WTValuedHashMap(aCollection.size());
        // The input holds working copies. This map supplies each one's original, and the
        // latest-iteration test below is applied to that original rather than to the working copy.
        WTValuedMap aWorkingToOriginalMap = WorkInProgressHelper.service.getWorkingToOriginalMapIncludeOnlyRequestedPrivateCheckouts(aCollection);

        WTCollection aVetoedForNonlatestValidationCollection = new WTArrayList();
        // Only EPMDocuments are checked for being non-latest; other Workables are converted
        // without this check.
        for (Iterator l_itr = aCollection.persistableIterator();l_itr.hasNext();) {
            Object lObject = l_itr.next();
            if (lObject instanceof EPMDocument) {
                EPMDocument lDoc = (EPMDocument) aWorkingToOriginalMap.getPersistable((EPMDocument) lObject);
                if(!VersionControlHelper.isLatestIteration(lDoc)){
                    aVetoedForNonlatestValidationCollection.add(lObject);
                }
            }
        }

        WTCollection aOverrideList = null;
        if (!aWipState.equals(WorkInProgressState.PRIVATE_WORKING)) {
            aOverrideList = isNonLatestConflictOverridden(aWorkspace, aVetoedForNonlatestValidationCollection);
        }
        // No transaction is started here, unlike in checkout. The warnings in the finally block
        // are added whether or not the conversion succeeds.
        try {
            if (!aVetoedForNonlatestValidationCollection.isEmpty()) {
                EPMWorkspaceHelper.setNonlatestCheckoutInProgress(true);
            }
            
            WTCollection aConverted = CollectionsHelper.EMPTY_COLLECTION;
            try {
                long sT = logger.starttiming(" Call to WorkInProgressHelper.convertCheckout() is started ...");
                aConverted = WorkInProgressHelper.service.convertCheckout(aCollection, true, aWipState);
                logger.elapsedTime("Call to WorkInProgressHelper.convertCheckout() ended. ", sT);
            }
            catch (WTPropertyVetoException wtpve) {
                throw new WTException(wtpve);
            }
            if (!aConverted.isEmpty()) {
                Iterator aListIterator = aConverted.persistableIterator();
                while (aListIterator.hasNext()) {
                    CheckoutLink aCheckout = (CheckoutLink)aListIterator.next();
                    resultMapOriginalToWorking.put(aCheckout.getOriginalCopy(), aCheckout.getWorkingCopy());
                }
            }
        }
        finally {
            EPMWorkspaceHelper.setNonlatestCheckoutInProgress(false);
            if (aOverrideList != null && (!aOverrideList.isEmpty())) {
                createNonlatestWarningMessages(aOverrideList);
            }
        }
        logger.elapsedTime(" ConvertCheckout is finished ...", sTime);
        return resultMapOriginalToWorking;
    }

    /**
     * NonLatestCheckoutValidator.checkEnabled splits the vetoed objects into those whose
     * non-latest checkout is allowed (key "true") and conflicting ones (key "conflict"). The
     * conflicts are validated as the overridable check-out-of-earlier-iteration action, which can
     * end the operation with a ConflictException. The allowed ones are returned for warning
     * messages. The result is null for null or empty input, or when there is no "true" entry.
     */
    private static WTCollection isNonLatestConflictOverridden(EPMWorkspace aWorkspace, WTCollection aVetoedCollection) throws ConflictException, WTException {
        WTCollection aOverrideList = null;

        if (aVetoedCollection != null && (!aVetoedCollection.isEmpty())) {
            Map aResult = NonLatestCheckoutValidator.checkEnabled(aVetoedCollection);
            aOverrideList = (WTCollection) aResult.get("true");
            // Validate the conflicting objects only if there are any
            WTCollection lConflictsCollection = (WTCollection)aResult.get("conflict");
            if (lConflictsCollection != null && (!lConflictsCollection.isEmpty())) {
                EPMOverridableActions.getCheckoutOfEarlierIteration().validateAction(lConflictsCollection);
            }
        }
        return aOverrideList;
    }

    /**
     * Puts Persistables into corresponding collections:
     * every EPMDocument and every other Persistable that is not an EPMSepFamilyTable goes into aCheckOutColl;
     * an EPMDocument that is not the latest iteration additionally goes into aVetoedCollection
     * and an EPMSepFamilyTable goes into aFamilyTableColl.
     *
     */
    private static void groupOriginals(WTCollection aWsCollection, WTCollection aCheckOutColl, WTCollection aVetoedCollection, WTCollection aFamilyTableColl) throws WTException {

        Iterator aWsCollIterator = aWsCollection.persistableIterator();

        while (aWsCollIterator.hasNext()) {
            Object aObject = aWsCollIterator.next();
            if (aObject instanceof EPMDocument) {
                EPMDocument aDocument = (EPMDocument)aObject;
                aCheckOutColl.add(aDocument);
                if (VersionControlHelper.isLatestIteration(aDocument)) {
                    continue;
                }
                else {
                    aVetoedCollection.add(aDocument);
                }
            }
            else if (aObject instanceof EPMSepFamilyTable) {
                aFamilyTableColl.add(aObject);
            }
            else {
                aCheckOutColl.add(aObject);
            }
        }
    }

    /**
     * When there are regular objects to check out, the container is pushed onto a Stack kept in
     * the MethodContext under the container's class, and the stack is created on first use. This
     * leaves the container in the method context during the checkout that follows. With no regular
     * objects, the family tables are copied with their variant links right away and nothing is
     * pushed. The container is returned in both cases so its id map can be read after checkout.
     */
    private static EPMNewIterationDataContainer putFTCheckoutInfo(EPMWorkspace aWorkspace, WTCollection aCheckOutColl,
                                                                  WTCollection aFamilyTableColl) throws WTException {
        EPMNewIterationDataContainer lContainer = new EPMNewIterationDataContainer(aWorkspace, aCheckOutColl, aFamilyTableColl, 0);

        if (!aCheckOutColl.isEmpty()) {
            Stack aStack = (Stack)MethodContext.getContext().get(EPMNewIterationDataContainer.class);
            if (aStack == null) {
                aStack = new Stack();
            }
            aStack.push(lContainer);
            MethodContext.getContext().put(EPMNewIterationDataContainer.class, aStack);
        }
        else {
            if (aFamilyTableColl != null && aFamilyTableColl.size() > 0) {
                lContainer.copyFamilyTablesWithVariantLinks();
            }
        }
        return lContainer;
    }

    /**
     * Returns without adding anything when there are no family tables, no container, no result map
     * or no id map. The container's map is keyed by the original's numeric id boxed as a Long. For
     * example, an original with id 1234 that has an entry under 1234L is paired with that entry's
     * target. An original without an entry, or without an object identifier, is left out.
     */
    private static void getFamilyTableCheckOutResult(EPMNewIterationDataContainer aContainer, Map aResultMapOriginalToWorking, WTCollection aOriginalCollection) throws WTException {
        if (aOriginalCollection == null || aOriginalCollection.size() <= 0) {
            return;
        }
        if (aContainer == null) {
            return;
        }
        if (aResultMapOriginalToWorking == null) {
            return;
        }
        Map aMap = aContainer.getOriginalIdToTargetFTMap();
        if (aMap == null) {
            return;
        }
        for (Iterator aIterator = aOriginalCollection.persistableIterator(); aIterator.hasNext(); ) {
            Persistable aPersistable = (Persistable)aIterator.next();
            ObjectIdentifier anObjectIdentifier = PersistenceHelper.getObjectIdentifier(aPersistable);
            if (anObjectIdentifier == null) {
                continue;
            }
            Object aObject = aMap.get(((Long)anObjectIdentifier.getId()));
            if (aObject != null) {
                aResultMapOriginalToWorking.put(aPersistable, aObject);
            }
        }
    }

    /**
     * A single warning message from wt.epm.epmResource is attached to the whole collection of
     * permitted non-latest objects.
     */
    private static void createNonlatestWarningMessages(WTCollection aVetoedCollection) throws WTException {
        MessageServerHelper.addWarningMessage(new WTMessage("wt.epm.epmResource", "290", null),
                                              aVetoedCollection);
    }


}
