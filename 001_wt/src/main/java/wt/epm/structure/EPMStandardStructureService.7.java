package wt.epm.structure;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import wt.epm.CADNameNamespaceHelper;
import wt.epm.EPMDocument;
import wt.epm.familytable.EPMNewFTIterationDataContainer;
import wt.epm.familytable.EPMNewIterationDataContainer;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMNonoverridableConflicts;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.BaselineServiceUtility;
import wt.epm.workspaces.EPMBaselineHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.BinaryLink;
import wt.fc.BinaryLinkUtilities;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryKey;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.iba.value.service.IBAValueHelper;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerServerHelper;
import wt.method.MethodContext;
import wt.pom.Transaction;
import wt.sandbox.SandboxHelper;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable
{
   private static final EPMLogger logger;

    /**
     * Handles the creation of new family table iterations. If there is no EPMNewFTIterationDataContainer
     * on top of the stack, a temporary EPMNewFTIterationDataContainer is created which copies the family
     * tables; otherwise the targets are registered with the container on top of the stack.
     *
     * @param pendingEventWorkables EPMSepFamilyTable(s) pending for handling
     * @throws WTException
     */
    private void processNewFTIterationEvent(WTCollection pendingEventWorkables) throws WTException
    {
        if (pendingEventWorkables == null || pendingEventWorkables.size() <= 0)
            return;

        WTValuedMap derivedMap = WorkInProgressHelper.service.derivedFroms(pendingEventWorkables);

        if (!derivedMap.isEmpty())
            derivedMap.wtValues().inflate();

        EPMNewFTIterationDataContainer currentWorkableDataContainer = null;
        EPMNewFTIterationDataContainer tempWorkableDataContainer = null;
        // The stack is only peeked, never popped, here: the container on top belongs to whoever
        // pushed it and stays there for the post check-out step.
        Stack stack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
        if (stack != null && stack.size() > 0)
            currentWorkableDataContainer = (EPMNewFTIterationDataContainer) stack.peek();

        if (currentWorkableDataContainer == null)
        {
            // This temporary container starts from the originals (the map's values), with no
            // workspace and mode -1, so it is never taken for a check-out mode container.
            tempWorkableDataContainer = new EPMNewFTIterationDataContainer(derivedMap.wtValues(), null, -1);

            // derivedFroms maps each new iteration (key) to the iteration it was derived from
            // (value), so the value is passed as the original and the key as the target.
            for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) derivedMap.entrySet())
            {
                tempWorkableDataContainer.setTargetFamilyTable((EPMSepFamilyTable) entry.getValueAsPersistable(), (EPMSepFamilyTable) entry.getKeyAsPersistable());
            }
        }
        else
        {
            for (Iterator iterator = pendingEventWorkables.persistableIterator(EPMSepFamilyTable.class, true); iterator.hasNext();)
            {
                EPMSepFamilyTable target = (EPMSepFamilyTable) iterator.next();
                // The original is looked up by target; the container is given whatever
                // derivedFroms returned for it.
                EPMSepFamilyTable original = (EPMSepFamilyTable) derivedMap.getPersistable(target);
                try
                {
                    currentWorkableDataContainer.setTargetFamilyTable(original, target);
                }
                catch (WTException wte)
                {
                    // The temporary container is created only on the first target the stacked
                    // container rejects; later rejections reuse it.
                    if (tempWorkableDataContainer == null)
                        tempWorkableDataContainer = new EPMNewFTIterationDataContainer(null, null, -1);
                    // The original must be registered before its target can be set on this
                    // container.
                    tempWorkableDataContainer.addOriginalFamilyTable(original);
                    tempWorkableDataContainer.setTargetFamilyTable(original, target);
                }
            }
        }

        // Only the temporary container is copied here; a container taken from the stack is copied
        // by its owner in processPostMultiCheckoutEvent.
        if (tempWorkableDataContainer != null && tempWorkableDataContainer.isNeedToCopyFamilyTables())
            tempWorkableDataContainer.copyFamilyTables();
    }

    /**
     * Handles the pre check-out event for EPMDocuments. Pushes a new check-out mode
     * EPMNewIterationDataContainer onto the stack unless one is already on top, and throws
     * if it reports family table conflicts.
     *
     * @param pendingEventWorkables workables being checked out
     * @throws WTException
     */
    private void processPreCheckoutFamilyTableEvent(WTCollection pendingEventWorkables) throws WTException
    {
        long starttiming = logger.starttiming("Start processing pre checkout FT event....");
        if (pendingEventWorkables != null && pendingEventWorkables.size() > 0)
        {
            Iterator iterator = pendingEventWorkables.persistableIterator(EPMDocument.class, true);
            // Only the first EPMDocument is used, and only to find the workspace; the whole
            // collection goes into the container.
            if (iterator.hasNext())
            {
                Workable workable = (Workable) iterator.next();
                // This early return skips the elapsed-time log.
                if (workable == null)
                    return;

                EPMNewIterationDataContainer currentWorkableDataContainer = null;
                Stack stack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
                if (stack != null)
                {
                    if (stack.size() > 0)
                        currentWorkableDataContainer = (EPMNewIterationDataContainer) stack.peek();
                }
                else
                {
                    stack = new Stack<>();
                }

                // Mode 0 is the check-out mode. A container in any other mode is left in place,
                // and a new one is pushed above it.
                if (currentWorkableDataContainer == null || currentWorkableDataContainer.getMode() != 0)
                {
                    EPMWorkspace workspace = BaselineServiceUtility.getAssociatedWorkspace(workable);
                    currentWorkableDataContainer = new EPMNewIterationDataContainer(workspace, pendingEventWorkables, null, 0);
                    stack.push(currentWorkableDataContainer);
                }

                // A conflict throws after the push. On a newly created stack this happens before
                // the stack is stored, so no container is left in the context; on an existing
                // stack the pushed container stays on it.
                if (currentWorkableDataContainer.isFamilyTableConflicts())
                {
                    EPMNonoverridableConflicts conflicts = currentWorkableDataContainer.getConflicts();
                    if (conflicts.isConflicts())
                        conflicts.throwException();
                }
                // Storing the stack is needed only when it was just created; an existing stack is
                // the same object already held in the context.
                MethodContext.getContext().put(EPMNewIterationDataContainer.class, stack);
            }
        }
        logger.elapsedTime("Finished processing pre checkout FT event.", starttiming);
    }

    /**
     * Handles the pre check-out event for family tables. Pushes a new check-out mode
     * EPMNewFTIterationDataContainer onto the stack unless one is already on top, and throws
     * if it reports family table conflicts.
     *
     * @param pendingEventWorkables family tables being checked out
     * @param workspace the workspace of the check-out
     * @throws WTException
     */
    private void processPreFTCheckoutEvent(WTCollection pendingEventWorkables, EPMWorkspace workspace) throws WTException
    {
        long starttiming = logger.starttiming("Start processing pre FT checkout event....");
        if (pendingEventWorkables != null && pendingEventWorkables.size() > 0)
        {
            pendingEventWorkables.persistableIterator(EPMSepFamilyTable.class, true);
            EPMNewFTIterationDataContainer currentWorkableDataContainer = null;
            Stack stack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
            if (stack != null)
            {
                if (stack.size() > 0)
                    currentWorkableDataContainer = (EPMNewFTIterationDataContainer) stack.peek();
            }
            else
            {
                stack = new Stack<>();
            }

            // Mode 0 is the check-out mode. A container in any other mode is not reused, and a new
            // one is pushed above it.
            if (currentWorkableDataContainer == null || currentWorkableDataContainer.getMode() != 0)
            {
                currentWorkableDataContainer = new EPMNewFTIterationDataContainer(workspace, pendingEventWorkables, null, 0);
                stack.push(currentWorkableDataContainer);
            }

            // As with documents, the container is already pushed when the conflict exception is
            // thrown.
            if (currentWorkableDataContainer.isFamilyTableConflicts())
            {
                EPMNonoverridableConflicts conflicts = currentWorkableDataContainer.getConflicts();
                if (conflicts.isConflicts())
                    conflicts.throwException();
            }
            // Storing the stack is needed only when it was just created by this call.
            MethodContext.getContext().put(EPMNewFTIterationDataContainer.class, stack);
        }
        logger.elapsedTime("Finished processing pre FT checkout event.", starttiming);
    }

    /**
     * Handles the post check-out event. Copies family tables and variant links through the
     * containers on top of the stacks, pops them and adds the working copies (and the family
     * tables to be added) to the associated workspace.
     *
     * @param originalToWorkingMap originals mapped to their working copies
     * @throws WTException
     * @throws WTPropertyVetoException
     */
    private void processPostMultiCheckoutEvent(WTValuedMap originalToWorkingMap) throws WTException, WTPropertyVetoException
    {
        if (originalToWorkingMap == null || originalToWorkingMap.isEmpty())
            return;

        EPMWorkspace workspace = null;
        EPMNewIterationDataContainer docDataContainer = null;
        EPMNewFTIterationDataContainer ftDataContainer = null;
        Stack docStack = null;

        if (originalToWorkingMap.wtValues().containsInstance(EPMSepFamilyTable.class))
        {
            Stack ftStack = (Stack) MethodContext.getContext().get(EPMNewFTIterationDataContainer.class);
            if (ftStack != null && !ftStack.isEmpty())
            {
                ftDataContainer = (EPMNewFTIterationDataContainer) ftStack.peek();
                // Any container that is not in check-out mode on top of the stack means the pre
                // and post events do not match.
                if (ftDataContainer == null || ftDataContainer.getMode() != 0)
                    throw new WTException("POST CHECKOUT EPMNewIterationDataContainer not on top of stack");
                // The family table container is popped at once. The document container stays on
                // its stack until the working copies have been added to the workspace.
                ftStack.pop();

                if (ftDataContainer.isNeedToCopyFamilyTables())
                {
                    // Targets are registered from this map only when the container does not
                    // already have them. Keys are originals and values are working copies.
                    if (!ftDataContainer.isReadyToCopyFamilyTables())
                    {
                        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) originalToWorkingMap.entrySet())
                        {
                            Persistable original = entry.getKeyAsPersistable();
                            Persistable working = entry.getValueAsPersistable();
                            if (working instanceof EPMSepFamilyTable && original instanceof EPMSepFamilyTable)
                                ftDataContainer.setTargetFamilyTable((EPMSepFamilyTable) original, (EPMSepFamilyTable) working);
                        }
                    }
                    ftDataContainer.copyFamilyTables();
                }
            }
        }

        if (originalToWorkingMap.wtValues().containsInstance(EPMDocument.class))
        {
            docStack = (Stack) MethodContext.getContext().get(EPMNewIterationDataContainer.class);
            if (docStack != null && !docStack.isEmpty())
            {
                docDataContainer = (EPMNewIterationDataContainer) docStack.peek();
                if (docDataContainer == null || docDataContainer.getMode() != 0)
                    throw new WTException("POST CHECKOUT EPMNewIterationDataContainer not on top of stack");

                if (docDataContainer.isNeedToCopyFamilyTablesOrVariantLinks())
                {
                    if (!docDataContainer.isReadyToCopyFamilyTables())
                    {
                        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) originalToWorkingMap.entrySet())
                        {
                            Persistable original = entry.getKeyAsPersistable();
                            Persistable working = entry.getValueAsPersistable();
                            if (working instanceof EPMDocument && original instanceof EPMDocument)
                                docDataContainer.setTargetDocument((EPMDocument) original, (EPMDocument) working);
                        }
                    }
                    docDataContainer.copyFamilyTablesWithVariantLinks();
                }
            }
        }

        // The workspace is taken from the family table container first, then from the document
        // container. Failing both, it comes from the first working copy's associated workspace.
        if (ftDataContainer != null)
            workspace = ftDataContainer.getWorkspace();

        if (workspace == null)
        {
            if (docDataContainer != null)
            {
                workspace = docDataContainer.getWorkspace();
            }
            else
            {
                Iterator iterator = originalToWorkingMap.wtValues().persistableIterator();
                if (iterator.hasNext())
                    workspace = BaselineServiceUtility.getAssociatedWorkspace((Workable) iterator.next());
            }
        }

        if (workspace != null)
        {
            // Working copies and any family tables the document container asks for are added to
            // the workspace in one call.
            Vector workingCopies = EPMHelper.toVector(originalToWorkingMap.wtValues());
            if (docDataContainer != null)
            {
                WTCollection ftsToAddToWS = docDataContainer.getFTsToAddToWS();
                if (ftsToAddToWS != null && !ftsToAddToWS.isEmpty())
                    workingCopies.addAll(ftsToAddToWS.persistableCollection());
            }
            EPMBaselineHelper.service.add(workspace, workingCopies);
        }

        // The document container is popped only here, after its workspace and FTs to add were
        // read.
        if (docStack != null && !docStack.isEmpty())
            docStack.pop();
    }

    /**
     * Handles POST SB Check-in Multiple event by removing the affected contained in links.
     *
     * @param sandboxedToOriginalMap : ALL documents from the work will be checked in irrespective of
     *                               if any of their contained in the children was checked in or not
     * @throws WTException
     */
    private void processPostMultiSBCheckinEvent(Map sandboxedToOriginalMap)
    throws WTException
    {
        cleanContainedInLinksOnSBCheckin(sandboxedToOriginalMap);
    }

    /**
     * Removes the contained-in links between a checked-in document from the map's keys and an
     * object from the map's values.
     *
     * @param sandboxedToOriginalMap
     * @throws WTException
     */
    private void cleanContainedInLinksOnSBCheckin(Map sandboxedToOriginalMap)
    throws WTException
    {
        // Keys are taken as references to the checked-in objects and values as references to their
        // counterparts. Only EPMDocument keys are used.
        Set<ObjectIdentifier> checkedInWorkingOIDs = new HashSet<ObjectIdentifier>();
        Set<EPMDocument> checkedInOriginals = new HashSet<EPMDocument>();
        for (Object entryAsObject : sandboxedToOriginalMap.entrySet())
        {
            Map.Entry originalToDerivedEntry = (Map.Entry) entryAsObject;
            Versioned checkedInOriginal = (Versioned) ((WTReference) originalToDerivedEntry.getKey()).getObject();
            if (checkedInOriginal instanceof EPMDocument)
            {
                WTReference checkedInSandboxReference = (WTReference) originalToDerivedEntry.getValue();
                Versioned checkedInSandbox = (Versioned) checkedInSandboxReference.getObject();
                checkedInWorkingOIDs.add(PersistenceHelper.getObjectIdentifier(checkedInSandbox));
                checkedInOriginals.add((EPMDocument) checkedInOriginal);
            }
        }

        for (EPMDocument checkedInOriginal : checkedInOriginals)
        {
            // Both roles are navigated, so links where the document is either parent or child are
            // found. In each case the opposite end's id is compared.
            QueryResult queryResult = EPMStructureHelper.service.navigateBothRoles(checkedInOriginal, EPMContainedIn.class);
            while (queryResult.hasMoreElements())
            {
                EPMContainedIn parentChild = (EPMContainedIn) queryResult.nextElement();
                QueryKey childOID = null;
                if (BinaryLinkUtilities.isRoleAObject(parentChild, checkedInOriginal))
                    childOID = BinaryLinkUtilities.getRoleBObjectId(parentChild);
                else
                    childOID = BinaryLinkUtilities.getRoleAObjectId(parentChild);

                // A link is removed only when its other end is one of the value-side objects of
                // the map.
                if (checkedInWorkingOIDs.contains(childOID))
                    PersistenceServerHelper.manager.remove(parentChild);
            }
        }
    }

    /**
     * check whether the given document is inactive or not in current client
     *
     * @param document
     * @return true -- if the document is inactive
     * @throws WTException
     */
    private boolean isInActive(EPMDocument document) throws WTException
    {
        // The document counts as inactive when it is not the latest iteration, is checked out by
        // the current principal without being the working copy, is checked out to a sandbox, or is
        // hidden.
        boolean isInactive = true;
        if (!document.isLatestIteration())
            return isInactive;

        if (WorkInProgressHelper.isCheckedOut(document, SessionHelper.manager.getPrincipal()) && !WorkInProgressHelper.isWorkingCopy(document))
            return isInactive;

        if (SandboxHelper.isCheckedOutToSandbox(document))
            return isInactive;

        if (SandboxHelper.isObjectHidden(document))
            return isInactive;

        return false;
    }

    private static void setMultiCopyInProgress(boolean flag)
    {
        // The key is removed rather than set to FALSE; isMultiCopyInProgress reads a missing key
        // as false.
        if (flag)
            MethodContext.getContext().put("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS", Boolean.TRUE);
        else
            MethodContext.getContext().remove("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS");

    }

    public static boolean isMultiCopyInProgress()
    {
        Boolean isMultiCopy = (Boolean) MethodContext.getContext().get("wt.epm.structure.EPMStandardStructureService.MULTI_COPY_IN_PROGRESS");
        return isMultiCopy != null ? isMultiCopy.booleanValue() : false;
    }

    private static void setCopyInProgress(boolean flag)
    {
        // The key is removed rather than set to FALSE; isCopyInProgress reads a missing key as
        // false.
        if (flag)
            MethodContext.getContext().put("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS", Boolean.TRUE);
        else
            MethodContext.getContext().remove("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS");

    }

    public static boolean isCopyInProgress()
    {
        Boolean isCopy = (Boolean) MethodContext.getContext().get("wt.epm.structure.EPMStandardStructureService.COPY_IN_PROGRESS");
        return isCopy != null ? isCopy.booleanValue() : false;
    }

    public static void setRestoreDepLinkInProgress() throws WTException
    {
        // The flag lives in the transaction's local map. With no current transaction nothing is
        // recorded, and isRestoreDepLinkInProgress then returns false.
        Transaction transaction = Transaction.getCurrentTransaction();
        if (transaction != null)
            transaction.getLocalMap().put("wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS", Boolean.TRUE);
    }

    public static boolean isRestoreDepLinkInProgress() throws WTException
    {
        if (Transaction.getCurrentTransaction() == null)
            return false;

        // The key must match the one written by setRestoreDepLinkInProgress exactly.
        Boolean isRestoreDepLinkInProgress = (Boolean) Transaction.getInContext("wt.epm.structure.EPMStandardStructureService.RESTORE_DEP_LINK_IN_PRORESS", false, false);
        return isRestoreDepLinkInProgress != null ? isRestoreDepLinkInProgress.booleanValue() : false;
    }

    /**
     * Prepares the source object of each link of the given classes in the
     * collection for modification.
     */
    private void checkPermissions(WTCollection com, Class classes[]) throws WTException
    {
        // Returning early avoids prepareForModification when no link of the given classes is
        // present.
        if (!EPMHelper.containsInstance(com, classes))
            return;
        WTSet set = new WTHashSet();
        for (int i = 0; i < classes.length; i++)
            set.addAll(LinkUtilities.getRoleObjects(com, classes[i], "roleAObject"));

        PersistenceHelper.manager.prepareForModification(set);
    }

    /**
     * Checks for cross container links in the input collection and throws a
     * WTException for invalid links.
     */
    private void checkForCrossContainerLinks(WTCollection com, Class classes[]) throws WTException
    {
        if (!EPMHelper.containsInstance(com, classes))
            return;
        // The collection's objects are loaded once before the role objects of each link are read.
        com.inflate();
        for (int i = 0; i < classes.length; i++)
        {
            Iterator iterator = com.persistableIterator(classes[i], true);
            while (iterator.hasNext())
            {
                BinaryLink binarylink = (BinaryLink) iterator.next();
                if (!EPMContainerHelper.canCreateLink(((WTContained) binarylink.getRoleAObject()).getContainerReference(),
                        ((WTContained) binarylink.getRoleBObject()).getContainerReference()))
                {
                    WTContainer wtcontainer = WTContainerServerHelper.getContainer((WTContained) binarylink.getRoleAObject(), true);
                    WTContainer wtcontainer2 = WTContainerServerHelper.getContainer((WTContained) binarylink.getRoleBObject(), true);
                    // The message arguments are, in order: link class name, role A container, role
                    // B container.
                    Object obj[] = {binarylink.getConceptualClassname(), wtcontainer.getDisplayIdentity(), wtcontainer2.getDisplayIdentity()};
                    throw new WTException("wt.epm.util.EPMResource", "98", obj);
                }
            }

        }

    }

    /**
     * Assigns a new sequence number to each EPMDependencyLink in the collection.
     */
    private void assignUniqueLinkId(WTCollection col) throws WTException
    {
        if (!col.containsInstance(EPMDependencyLink.class))
            return;

        // Links restored during a restore keep their existing unique IDs.
        if (isRestoreDepLinkInProgress())
            return;

        try
        {
            // Every dependency link, member links included, draws its own value from the sequence,
            // one call per link.
            Iterator iter = col.persistableIterator(EPMDependencyLink.class, true);
            while (iter.hasNext())
            {
                ((EPMDependencyLink) iter.next()).setUniqueLinkID(getNextEPMLinkSequence());
            }
        }
        catch (WTPropertyVetoException e)
        {
            throw new WTException(e);
        }
    }

    /**
     * Sets hasIBAValues flag on EPMDependencyLink objects.
     */
    private void setHasIBAValuesFlag(WTCollection col) throws WTException
    {
        if (!col.containsInstance(EPMDependencyLink.class))
            return;

        for (Iterator iter = col.persistableIterator(EPMDependencyLink.class, true); iter.hasNext();)
        {
            EPMDependencyLink link = (EPMDependencyLink) iter.next();

            // The flag is true only when an attribute container exists and is dirty.
            boolean hasIBAValues = link.getAttributeContainer() != null && link.getAttributeContainer().isContainerDirty();

            // persistent links only get the flag set when their IBA values are dirty
            if (hasIBAValues || !PersistenceHelper.isPersistent(link))
            {
                // Any EPMDependencyLink that is not an EPMMemberLink is treated as an
                // EPMReferenceLink.
                if (link instanceof EPMMemberLink)
                {
                    ((EPMMemberLink) link).setHasIBAValues(hasIBAValues);
                }
                else
                {
                    ((EPMReferenceLink) link).setHasIBAValues(hasIBAValues);
                }
            }
        }
    }

    private void processPreStore(WTCollection col) throws WTException
    {
        // Only reference and variant links have their sources prepared for modification; member
        // and describe links do not.
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});

        CADNameNamespaceHelper.validateCrossOrganizationLinks(col);

        checkForCrossContainerLinks(col, new Class[]{EPMDependencyLink.class, // EPMMemberLink extends EPMDependencyLink
                EPMVariantLink.class, EPMDescribeLink.class});

        // Unique link IDs are assigned only on store, never on modify, and not during migration.
        if (!isMigrationInProgress())
            assignUniqueLinkId(col);

        setHasIBAValuesFlag(col);
        validateMemberLinks(col);
    }

    private void processPreModify(WTCollection col) throws WTException
    {
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});

        CADNameNamespaceHelper.validateCrossOrganizationLinks(col);

        checkForCrossContainerLinks(col, new Class[]{EPMDependencyLink.class, EPMVariantLink.class, EPMDescribeLink.class});

        setHasIBAValuesFlag(col);
        validateMemberLinks(col);
    }

    private void validatePreDelete(WTCollection col) throws WTException
    {
        checkPermissions(col, new Class[]{EPMReferenceLink.class, EPMVariantLink.class});
    }

    private void copyForwardLinks(WTCollection pWtcol) throws WTException
    {
        // Only EPMDocuments take part; other objects in the collection are ignored.
        WTCollection wtcol = pWtcol.subCollection(EPMDocument.class, true);

        WTValuedMap wtvaluedmap = WorkInProgressHelper.service.derivedFroms(wtcol);
        if (!wtvaluedmap.isEmpty())
        {
            // Only REFERENCES links are carried forward to the new iteration.
            Relationship[] rels = new Relationship[]{Relationship.REFERENCES};

            for (int i = 0; i < rels.length; i++)
            {
                copyForward(wtvaluedmap, rels[i]);
            }
        }
    }

    private void copyForward(WTValuedMap valuedMap, Relationship rel) throws WTException
    {
        // Links are collected per original (the map's values), so the lookup below is by original.
        WTKeyedMap map = (WTKeyedMap) EPMNavigateUtility.navigate(valuedMap.wtValues(), rel, null, new NavigateCollectors.Links(new WTKeyedHashMap(), false), true);
        if (map.size() == 0)
            return;

        WTValuedHashMap mapToCopyLink = new WTValuedHashMap();
        for (WTValuedMap.WTValuedEntry entry : (Set<WTValuedMap.WTValuedEntry>) (Set) valuedMap.entrySet())
        {
            WTSet set = (WTSet) map.get((Object) entry.getValue());
            if (set != null)
            {
                for (Iterator iterator1 = set.persistableIterator(); iterator1.hasNext();)
                {
                    BinaryLink binarylink = (BinaryLink) iterator1.next();
                    // Each link of the original is duplicated, and its role is pointed at the new
                    // iteration (the key). The source link is left unchanged.
                    BinaryLink link = (BinaryLink) ((WTObject) binarylink).duplicate();
                    rel.getRole().setObject(link, entry.getKeyAsPersistable());

                    mapToCopyLink.put(binarylink, link);
                }
            }
        }

        // All copies are written in one batch, keyed by the link they were copied from.
        PersistenceServerHelper.manager.copyLink(mapToCopyLink);

    }

    private void copyForwardIBAs(WTValuedMap pMap, Class pResultClass) throws WTException
    {
        if (!pMap.wtKeySet().containsInstance(pResultClass))
            return;
        // The result maps each pMap value to its key link. Dependency links without IBA values are
        // left out.
        WTValuedMap valuedmap = new WTValuedHashMap(pMap.size());

        for (Iterator iter = pMap.wtKeySet().persistableIterator(pResultClass, true); iter.hasNext();)
        {
            BinaryLink link = (BinaryLink) iter.next();

            // bypass copying IBAs on EPMDependencyLinks without IBAValues
            if (link instanceof EPMDependencyLink && !((EPMDependencyLink) link).isHasIBAValues())
            {
                continue;
            }

            valuedmap.put(pMap.getPersistable(link), link);
        }

        try
        {
            IBAValueHelper.service.copyAttributes(valuedmap, false);
        }
        catch (RemoteException r)
        {
            throw new WTException(r);
        }
    }

    protected void updateBuiltFlag(WTValuedMap pMap) throws WTException
    {
        if (!pMap.wtKeySet().containsInstance(EPMDescribeLink.class))
            return;
        WTList modifiedDescribesLinksList = new WTArrayList();

        for (Iterator iterator = pMap.wtKeySet().persistableIterator(EPMDescribeLink.class, true); iterator.hasNext();)
        {
            EPMDescribeLink epmdescribelink = (EPMDescribeLink) iterator.next();
            EPMDescribeLink toclone = (EPMDescribeLink) pMap.getPersistable(epmdescribelink);
            // The built flag is cleared only on the mapped link whose role B differs from its key
            // link's role B, and only if it was set.
            if (!epmdescribelink.getRoleBObjectRef().equals(toclone.getRoleBObjectRef()))
            {
                if (toclone.isBuiltFlag())
                {
                    try
                    {
                        toclone.setBuiltFlag(false);
                        modifiedDescribesLinksList.add(toclone);
                    }
                    catch (Exception e)
                    {
                        throw new WTException(e);
                    }
                }
            }
        }
        // All changed describe links are updated in one batch, and only when there is at least
        // one.
        if (modifiedDescribesLinksList.size() > 0)
            PersistenceServerHelper.manager.update(modifiedDescribesLinksList);
    }

}
