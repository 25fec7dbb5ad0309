package wt.epm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.epm.delegate.EPMOperationWrapper;
import wt.epm.listeners.EPMEventServiceHelper;
import wt.epm.navigator.CollectItem;
import wt.epm.navigator.EPMNavigateHelper;
import wt.epm.navigator.relationship.LinkRelationship;
import wt.epm.query.Query;
import wt.epm.structure.EPMMemberLink;
import wt.epm.structure.EPMReferenceLink;
import wt.epm.structure.EPMVariantLink;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.batch.DeleteBatchSpec;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.sharing.SharedContainerMap;
import wt.pom.Transaction;
import wt.pom.UniquenessException;
import wt.query.ClassAttribute;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.ConstantExpression;
import wt.query.LogicalOperator;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.InitialCheckinData;
import wt.sandbox.SandboxBaseline;
import wt.sandbox.SandboxHelper;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * A container to manage all the work required to manage the CADNamespace table. It allows clients to abstract the concept of Namespace 
 * and allows the EPM logic to manage the namespace logic without clients having to worry about it.
 * 
 */
public class CADNamespaceManager {
    /**
     * Resource bundle for every error message thrown here.
     */
    private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
    private static final EPMLogger logger = EPMLogger.getLogger(CADNamespaceManager.class);
    /**
     * Results of compareCADNamespaces when only one side has a context. The side with the context
     * sorts later.
     */
    private static final int LHS_GREATER_VALUE = 1;
    private static final int RHS_GREATER_VALUE = -1;
    private static final int BOTH_SIDES_EQUAL_VALUE = 0;

    /**
     * Adds the collection of masters to the CADNamespace table.
     * 
     * @param epmMasters
     *            the collection of masters to add to the CADNamespace table
     */
    protected static void add(WTCollection epmMasters) throws WTException {
        if (epmMasters.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Masters collection is empty");
            }
            return;
        }
        
        long start = System.currentTimeMillis();

        // Copy, so the removals below do not change the caller's collection.
        WTCollection mastersToAdd = new WTHashSet(epmMasters);
        // With a null context this returns entries from every context. Only container-context
        // entries below stop a master from getting a new entry, so an entry in a workspace alone
        // does not.
        WTCollection filtered = getCADNamespaces(epmMasters, null);
        Map masters = EPMHelper.indexById(epmMasters);
        if (logger.isDebugEnabled()) {
            logger.debug("Processing masters=" + epmMasters.size() + ", existing cadnamespaces=" + filtered.size());
        }
        if (!filtered.isEmpty()) {
            for (Iterator i = filtered.persistableIterator(); i.hasNext();) {
                EPMCADNamespace ns = (EPMCADNamespace) i.next();
                // Get the master of the namespace entry
                EPMDocumentMaster m = (EPMDocumentMaster) masters.get(ns.getMasterReference().getKey());
                 boolean isContainer = isContainerContext(ns.getContextReference());
                 if (logger.isDebugEnabled()){
                     // The context id is logged only for non-container contexts. 0 stands for a
                     // container context or a reference without a key.
                     long csId = 0;
                     if (!isContainer){
                         ObjectReference nsRef = ns.getContextReference();
                         csId = nsRef.getKey() == null ? 0 : ((ObjectIdentifier)nsRef.getKey()).getId();
                     }
                     logger.trace("cs ref=" + csId);
                 }
                 // A container entry already exists, so the master needs no new entry
                if (isContainer) {
                    if (logger.isDebugEnabled()) {
                        logger.trace("Found cadnamespace for master=" + IdentityFactory.getDisplayIdentifier(m)
                                + " referenced:" + ns.getContextReference());
                    }
                    mastersToAdd.remove(m);
                    // Stop scanning once every master is known to have a container entry.
                    if (mastersToAdd.isEmpty()) {
                        break;
                    }
                }
            }
        }

        if (!mastersToAdd.isEmpty()) {
            // A null context makes createCADNamespaces resolve each master's own namespace through
            // CADNameNamespaceHelper.getNamespace.
            WTCollection namespacesToSave = createCADNamespaces(mastersToAdd, null);
            WTCollection duplicates = saveCADNamespaces(namespacesToSave);
            if (logger.isDebugEnabled()) {
                logger.debug("Added <<CS>> cadnamespaces=" + namespacesToSave.size() + " for masters="
                        + epmMasters.size() + ", nonUniqueObjects=" + duplicates.size() + ", time="
                        + (System.currentTimeMillis() - start) + "ms");
            }
            // saveCADNamespaces rolled back its batch, so none of the new entries remain when this
            // is thrown.
            if (duplicates.size() > 0) {
                throw new WTException(formatNamespaceError(duplicates, EPMHelper.indexById(epmMasters), null));
            }
        }
    }
    
    
    /**
     * Adds the collection of masters to the CADNamespace table, in the specified context.
     * 
     * @param epmMasters
     *            the collection of masters to add to the CADNamespace table
     * @param wsReference
     *            object reference to the workspace context
     */
    protected static void add(WTCollection epmMasters, ObjectReference wsReference) throws WTException {
        if (epmMasters.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Masters collection is empty");
            }
            return;
        }
        
        long start = System.currentTimeMillis();
        // wsReference must be non-null with a key, since inCADNamespace reads it. Masters that
        // already have an entry in this workspace are skipped, and the rest get new entries in
        // wsReference.
        Set existingMasters = inCADNamespace(epmMasters, wsReference);
        WTCollection mastersToAdd = new WTHashSet(epmMasters);
        mastersToAdd.removeAll(existingMasters);
        if (logger.isDebugEnabled()) {
            logger.debug("Processing masters=" + epmMasters.size() + ", Adding=" + mastersToAdd.size() + ", wsReference=" + wsReference);
        }
        if (!mastersToAdd.isEmpty()) {
            WTCollection namespacesToSave = createCADNamespaces(mastersToAdd, wsReference);
            WTCollection duplicates = saveCADNamespaces(namespacesToSave);
            if (logger.isDebugEnabled()) {
                logger.debug("Added  <<WS>> cadnamespaces=" + namespacesToSave.size() + " for masters="
                        + epmMasters.size() + ", nonUniqueObjects=" + duplicates.size() + ", time="
                        + (System.currentTimeMillis() - start) + "ms");
            }
            if (duplicates.size() > 0) {
                // Only duplicates in a container context or in wsReference produce messages; see
                // formatNamespaceError.
                throw new WTException(formatNamespaceError(duplicates, EPMHelper.indexById(epmMasters), wsReference));
            }
        }
    }

    /**
     * Process the pre-EPMDocument multi-sandbox-checkin event to update the CADNamespaceTable
     * 
     * @param map
     *            the parameter array from the event
     */
    protected static void processPreMultiSBCheckinEvent(WTKeyedMap map) throws WTException {
        // Each key is a document being checked in and maps to its InitialCheckinData. Every
        // document gets a new entry in the PDM namespace of its master, under the CAD name from
        // the checkin data, whether or not that name changed.
        WTCollection namespacesToSave = new WTArrayList();
        WTKeyedMap mastersWithCADNameChanges = new WTKeyedHashMap();
        for (Iterator i = map.wtKeySet().persistableIterator(EPMDocument.class, true); i.hasNext();) {
            EPMDocument document = (EPMDocument) i.next();
            EPMDocumentMaster dm = (EPMDocumentMaster) document.getMaster();
            InitialCheckinData icd = (InitialCheckinData) map.get(document);

            // Keep track of the master if the CAD Name changed
            if (!icd.getCadName().equals(dm.getCADName())) {
                // Keyed by master, so when several documents share one master the last name seen
                // wins.
                mastersWithCADNameChanges.put(dm, icd.getCadName());
            }

            // Create EPMCADNamespace objects to save later
            WTContainerRef pdmNamespace = CADNameNamespaceHelper.getPDMNamespace(dm);
            EPMCADNamespace namespace = EPMCADNamespace.newEPMCADNamespace(document.getMasterReference(), pdmNamespace,
                    icd.getCadName());
            namespacesToSave.add(namespace);
        }

        // Process the CAD Name changes
        WTCollection cadNamespacesWithCADNameChanges = new WTArrayList();
        // Existing entries of renamed masters in every context take the new name. The map is
        // looked up by the master reference key.
        Iterator iterator = getCADNamespaces(mastersWithCADNameChanges.wtKeySet(), null).persistableIterator();
        while (iterator.hasNext()) {
            EPMCADNamespace epmcadNamespace = (EPMCADNamespace) iterator.next();
            try {
                epmcadNamespace.setCADName((String) mastersWithCADNameChanges.get(epmcadNamespace.getMasterReference()
                        .getKey()));
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            cadNamespacesWithCADNameChanges.add(epmcadNamespace);
        }

        // Save the new and changed namespaces

        // Save the new namespaces first - throw an exception if ANY of the save as operations will cause duplicates
        WTCollection duplicates = saveCADNamespaces(namespacesToSave);
        int length = duplicates.size();
        // A single duplicate gets one message with its name. Several duplicates get the whole name
        // array passed to getMessages.
        if (length == 1) {
            EPMCADNamespace ns = (EPMCADNamespace) duplicates.persistableIterator().next();
            throw new WTException(EPMRESOURCE, "126", new Object[] {ns.getCADName()});
        } else if (length > 1) {
            String[] names = new String[length];
            int x = 0;
            for (Iterator i = duplicates.persistableIterator(); i.hasNext();) {
                EPMCADNamespace ns = (EPMCADNamespace) i.next();
                names[x++] = ns.getCADName();
            }
            WTMessage[] msgs = WTMessage.getMessages(EPMRESOURCE, "126", new Object[] {names});
            throw new WTException(msgs);
        }

        // Now save the masters that had their CAD Names changed and throw an exception if it causes duplicates
        duplicates = saveCADNamespaces(cadNamespacesWithCADNameChanges);
        // Renames are saved only after all new entries were saved without conflict. The error
        // names the container of the first conflicting entry and lists the CAD names of all
        // conflicts.
        if (duplicates.size() > 0) {
            iterator = duplicates.persistableIterator();
            // Report the container of the first duplicate
            if (iterator.hasNext()) {
                EPMCADNamespace ns = (EPMCADNamespace) iterator.next();
                WTContainer container = (WTContainer) ns.getContextReference().getObject();
                throw new WTException(EPMRESOURCE, "127", new Object[] {IdentityFactory.getDisplayIdentifier(container),
                        getCADName(duplicates, false)});
            }
        }
    }

    /**
     * Updates the CADNamespace table as a result of an update to a (set of) masters
     * 
     * @param map
     *            the masters mapped to their new CAD Names
     */
    protected static void update(WTKeyedMap map) throws WTException {
        // No entry is renamed while a sandbox checkin is in progress, whatever the map holds.
        if (EPMEventServiceHelper.isSandboxCheckinInProgress()) {
            return;
        }
        // Entries of the masters in every context are renamed, container and workspace alike.
        WTSet namespaces = getCADNamespaces(map.wtKeySet(), null);
        WTCollection namespacesToSave = new WTArrayList();
        Iterator iterator = namespaces.persistableIterator();
        while (iterator.hasNext()) {
            EPMCADNamespace epmcadNamespace = (EPMCADNamespace) iterator.next();
            try {
                epmcadNamespace.setCADName((String) map.get(epmcadNamespace.getMasterReference()));
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
            namespacesToSave.add(epmcadNamespace);
        }
        WTCollection duplicates = saveCADNamespaces(namespacesToSave);
        if (duplicates.size() > 0) {
            // Some of the new CAD Names are already taken
            List<String> duplicateCADNames = getCADName(duplicates, true);
            if (logger.isDebugEnabled()) {
                logger.debug(duplicateCADNames.size() + " < length=" + duplicates.size());
            }
            // Names of container-context entries are left out of duplicateCADNames. Equal sizes
            // therefore mean every conflict lies outside a container context, and message 372 is
            // used; otherwise 283 lists all names. Example: 3 conflicts, one in a container, gives
            // 2 against 3, so 283 is thrown with all three names.
            if (duplicateCADNames.size() == duplicates.size()) {
                throw new WTException(EPMRESOURCE, "372", new Object[] {duplicateCADNames});
            }

            throw new WTException(EPMRESOURCE, "283", new Object[] {getCADName(duplicates, false)});
        }
    }

    /**
     * Add the specified documents and their master dependents to a namespace container.
     * 
     * @param epmDocuments collection of documents to move/copy
     * @param nsContainer container to move/copy documents to
     */
    protected static void update(WTCollection epmDocuments, WTContainer nsContainer) throws WTException {

        // Init used collections
        WTSet allMaster = new WTHashSet();
        WTSet documentsToMove = new WTHashSet(epmDocuments);

        // Gather all masters that need to be added to the new namespace
        allMaster.addAll(EPMHelper.indexByMaster(documentsToMove).keySet());
        // Dependents are collected with the contents check on. Member and reference masters are
        // therefore added only for documents that contain dependent CAD names.
        allMaster.addAll(getDependentMasters(documentsToMove, true));

        // Check which masters are already in the target namespace
        // No need to add the same masters again
        WTCollection mastersInNS = getMasters(allMaster, nsContainer);
        WTCollection mastersToMove = new WTArrayList(EPMHelper.difference(allMaster, mastersInNS));

        // Create new namespaces for the remaining masters
        addToNamespace(documentsToMove, mastersToMove, nsContainer);
    }

    /**
     * Get all master dependents of the given documents.
     * In this case dependents are variant masters and, if the contents check passes, member and reference masters.
     * 
     * @param batch collection of EPMDocuments
     * @param isContentsAssociated if true member and reference masters are only collected when the documents contain dependent CAD Names
     * @return dependent masters
     */
    protected static WTSet getDependentMasters(WTCollection batch, boolean isContentsAssociated)
            throws WTException {

        WTSet ret = new WTHashSet();
        if (batch.size() == 0) {
            return ret;
        }

        // Get all variants
        ret.addAll((WTSet) EPMNavigateHelper.navigate(batch, new LinkRelationship(EPMDocument.class,
                EPMDocumentMaster.class, EPMVariantLink.class), new CollectItem[] {CollectItem.OTHERSIDE_ID}).getResults(
                new WTHashSet()));

        // Only get reference and representation masters of documents which are of contents dependent flavour
        WTCollection contentsCADNames;
        // With the check off, the whole batch counts as qualifying, so members and references are
        // always collected.
        if (isContentsAssociated) {
            contentsCADNames = EPMOperationWrapper.getContentsContainingDependentCADName(batch);
        } else {
            contentsCADNames = batch;
        }
        // Only the member and reference masters of the qualifying documents are collected.
        if (contentsCADNames.size() > 0) {
            ret.addAll((WTSet) EPMNavigateHelper.navigate(contentsCADNames, new LinkRelationship(EPMDocument.class,
                    EPMDocumentMaster.class, EPMMemberLink.class), new CollectItem[] {CollectItem.OTHERSIDE_ID}).getResults(
                    new WTHashSet()));

            // Reference links may lead to objects other than document masters. Only
            // EPMDocumentMaster and its subclasses are kept.
            ret.addAll(((WTSet) EPMNavigateHelper.navigate(contentsCADNames, new LinkRelationship(EPMDocument.class,
                    EPMDocumentMaster.class, EPMReferenceLink.class), new CollectItem[] {CollectItem.OTHERSIDE_ID}).getResults(
                    new WTHashSet())).subCollection(EPMDocumentMaster.class, true));
        }

        return ret;
    }

    /**
     * Get all masters linked to the specified container via an EPMCADNamespace entry.
     * 
     * @param masterIds collection to filter masters on
     * @param container container of interest
     * @return masters linked to the container
     */
    private static WTCollection getMasters(WTCollection masterIds, WTContainer container)
            throws WTException {

        WTSet ret = new WTHashSet();
        if (masterIds.size() == 0) {
            return ret;
        }

        // Build query
        QuerySpec qs = new QuerySpec();
        int point = qs.appendClassList(EPMCADNamespace.class, false);
        // Only the master id column is read. Results are ObjectIdentifiers, not inflated masters.
        qs.appendSelect(new ClassAttribute(EPMCADNamespace.class, "masterReference.key.id"), new int[] {point}, false);

        // Collect entries into this container
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                PersistenceHelper.getObjectIdentifier(container).getId()), new int[] {0});
        qs.appendAnd();
        qs.appendWhere(EPMQueryHelper.buildExpression(EPMCADNamespace.class, "masterReference.key.id",
                EPMQueryHelper.extractIds(masterIds)), new int[] {0});

        // Collect masters linked to the namespace entry
        QueryResult qr = PersistenceHelper.manager.find(qs);
        Object[] oa;
        while (qr.hasMoreElements()) {
            oa = (Object[]) qr.nextElement();
            // The id column comes back as BigDecimal and is narrowed to long.
            ret.add(ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[0]).longValue()));
        }

        return ret;
    }

    /**
     * Get all masters which match the given collection of CAD Names.
     * If wsReference is null append a special condition to only select EPMCADNamespace entries from the PDM;
     * if it references a workspace only entries of that workspace are selected.
     * 
     * @param names collection of CAD Names (Strings) to filter masters on
     * @param wsReference object reference which holds either the ObjectIdentifier of a workspace or null
     * @return masters filtered on the CAD Names contained in names
     */
    public static WTSet getMasters(Set<String> names, ObjectReference wsReference) throws WTException {
        if (names.size() == 0) {
            return new WTHashSet();
        }
        
        WTSet ret = new WTHashSet();
        
        if (names.size() == 0) {
            return ret;
        }

        // Get all related namespaces
        QuerySpec qs = new QuerySpec();
        int point = qs.appendClassList(EPMCADNamespace.class, false);
        qs.appendSelect(new ClassAttribute(EPMCADNamespace.class, "masterReference.key.id"), new int[] {point}, false);
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "CADName", (String[]) names
                .toArray(new String[names.size()]), true), new int[] {0});
        // A null reference keeps every entry whose context is not a workspace, that is, the PDM
        // entries.
        if (wsReference == null) {
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.classname", "<>",
                    EPMWorkspace.class.getName()), new int[] {0});
        } else if (!isContainerContext(wsReference)) {
            // A workspace reference keeps only entries of that workspace.
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                    ((ObjectIdentifier) wsReference.getKey()).getId()), new int[] {0});
        }

        QueryResult qr = PersistenceHelper.manager.find(qs);
        Object[] oa;
        while (qr.hasMoreElements()) {
            oa = (Object[]) qr.nextElement();
            ret.add(ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[0]).longValue()));
        }

        return ret;
    }

    /**
     * Adds the given masters to a specified Cad Namespace. As call for the documents that are moved or copied, it gets all masters related to those
     * documents, as well as all dependent masters and checks those who are not in the target namespace. Those masters are added to the namespace.
     * 
     * @param epmDocuments collection of EPMDocuments to copy/move.
     * @param mastersToAdd collection of EPMDocumentMasters that need to be copied/moved
     * @param container target container
     */
    private static void addToNamespace(WTCollection epmDocuments, WTCollection mastersToAdd, WTContainer container)
            throws WTException {
        // Add to namespace
        Map names = new HashMap();
        // Indexes the moved documents by CAD name. Only presence of a name is tested below, so
        // which document wins for a repeated name does not matter.
        for (Iterator i = epmDocuments.persistableIterator(); i.hasNext();) {
            EPMDocument d = (EPMDocument) i.next();
            names.put(d.getCADName(), d);
        }
        EPMDocument doc;
        EPMDocumentMaster master;
        // Entries reference the namespace container used for EPMDocumentMaster in this container,
        // which need not be the container itself.
        WTContainer nsContainer = WTContainerHelper.service.getNamespace(EPMDocumentMaster.class, container);
        WTCollection namespacesToAdd = new WTArrayList();
        for (Iterator i = mastersToAdd.persistableIterator(); i.hasNext();) {
            master = (EPMDocumentMaster) i.next();
            EPMCADNamespace namespace = EPMCADNamespace.newEPMCADNamespace(ObjectReference.newObjectReference(master),
                    ObjectReference.newObjectReference(nsContainer), master.getCADName());
            namespacesToAdd.add(namespace);
        }
        // Every master in mastersToAdd gets an entry under its current CAD name. Any conflict
        // rolls back all of them.
        WTCollection duplicates = saveCADNamespaces(namespacesToAdd);
        if (duplicates.size() > 0) {
            // Get names from erroneous
            WTException ex;
            WTCollection nsre = duplicates;
            List existingInContainer = new ArrayList();
            List existingInGlobal = new ArrayList();
            for (Iterator i = nsre.persistableIterator(); i.hasNext();) {
                EPMCADNamespace csr = (EPMCADNamespace) i.next();
                doc = (EPMDocument) names.get(csr.getMaster_2().getCADName());
                // A conflicting name that is not one of the moved documents belongs to a dependent
                // master and is reported as existing in the PDM.
                if (doc == null) {
                    existingInGlobal.add(csr.getMaster_2().getCADName());
                } else {
                    existingInContainer.add(csr.getMaster_2().getCADName());
                }
            }

            List originalMasterList = new ArrayList(mastersToAdd.size());
            for (Iterator i = mastersToAdd.persistableIterator(); i.hasNext();) {
                master = (EPMDocumentMaster) i.next();
                originalMasterList.add(master.getCADName());
            }

            // If some document CAD names are already in the container and some in the PDM, display both errors.
            if (existingInContainer.size() > 0) {
                // Message 155 merges both lists. 107 covers conflicts of moved documents only, and
                // 120 lists all masters tried together with the PDM conflicts.
                if (existingInGlobal.size() > 0) {
                    existingInContainer.addAll(existingInGlobal);
                    ex = new WTException(EPMRESOURCE, "155", new Object[] {originalMasterList,
                            IdentityFactory.getDisplayIdentifier(container), existingInContainer});
                } else {
                    ex = new WTException(EPMRESOURCE, "107", new Object[] {IdentityFactory.getDisplayIdentifier(container),
                            existingInContainer});
                }
            } else {
                ex = new WTException(EPMRESOURCE, "120", new Object[] {IdentityFactory.getDisplayIdentifier(container),
                        originalMasterList, existingInGlobal});
            }
            throw ex;
        }
    }

    /**
     * Cleans the CAD Namespace table associated to a sandbox container for which the associated folder or subfolder is deleted.
     * 
     * @param map
     *            the collection of objects deleted with the associated folder
     */
    protected static void clean(Collection<SharedContainerMap> map) throws WTException, WTPropertyVetoException {
        // Only EPMDocuments among the shared objects are cleaned.
        List epmDocs = new ArrayList();
        // Extract the EPM Documents from the collection of WTContained
        SharedContainerMap scmObj = null;
        for (Iterator j = map.iterator(); j.hasNext();) {
            scmObj = (SharedContainerMap) j.next();
            Persistable p = scmObj.getShared();
            if (p instanceof EPMDocument) {
                epmDocs.add(p);
            }
        }
        // The target container of the last element is used for every document collected.
        WTContainerRef containerRef = scmObj.getTargetContainerRef();
        cleanCADNamespace(epmDocs, containerRef);
    }
    
    /**
     *  Clean the CAD Namespace table for a particular sandbox
     *  Called as a result of an undo sandbox checkout event.
     *
     *  @param vector EPMDocument's checked - out EPMDocument collection
     *  @param doDeleteCADNamespaceRecord  boolean  Cad Name deletion from CADNAMESPACE table flag
     */
    public static void processPostUndoSBCheckoutEvent(WTList vector, boolean doDeleteCADNamespaceRecord) throws WTException{

        if (logger.isDebugEnabled()) {
            logger.debug(" *** Starting CADNamespaceManager.processPostUndoSBCheckoutEvent, removeCADNameOnCS=" + doDeleteCADNamespaceRecord);
        }
        // Delete all objects that belong to a workspace associated to the
        // original context container of these objects.
        cleanWorkspaceCADNamespacesForPrjContainers(vector);

        // Delete all objects from a container if the preference is set.
        if (!doDeleteCADNamespaceRecord){
            return;
        }

        // The first document's container is used for every document in the list.
        EPMDocument doc = (EPMDocument)vector.getPersistable(0);
        WTContainerRef cRef= doc.getContainerReference();
        if (logger.isDebugEnabled()) {
            logger.debug(" *** CADNamespaceManager.processPostUndoSBCheckoutEvent ");
        }
        // UndoCheckout, Delete corresponding objects from The CAD Namespace
        // Table which are part of the unchecked - out objects
        cleanCADNamespace(vector,cRef);

    }

    /**
     * Get all documents contained in a baseline, except the given documents.
     * Return a map in which the objects' ObjectIdentifiers are keys and the objects' 
     * masters ObjectIdentifiers are the values.
     *
     * @param baselineRef reference of the baseline
     * @param ids collection of documents to exclude
     * @return documents in the baseline
     */
    private static WTValuedMap getDocsInBaseline(ObjectReference baselineRef, Collection<?> ids)
            throws WTException {
        // Get all related namespaces
        Query qs = new Query(
                "select doc.id, doc.mid "+
                "  from wt.vc.baseline.BaselineMember no descendants bm, "+
                "wt.epm.EPMDocument doc "+
                " where bm.aid = :baseline "+
                "   and bm.bid=doc.id "+
                (!ids.isEmpty()?
                        "   and doc.id not in (:ids) ":""));
        qs.setParam("baseline", baselineRef);
        // ids is bound only when the exclusion clause was added to the query text. An empty IN
        // list is not valid SQL, so the two must stay in step.
        if (!ids.isEmpty()) {
            qs.setParam("ids", ids);
        }
        // Authorization is off, so baseline members are returned whatever the access rights of the
        // current user.
        qs.setUseAuthorization(false);
        List result = qs.executeList();
        WTValuedMap ret = new WTValuedHashMap();

        Object[] oa;
        // Columns come back as BigDecimal. Index 0 is the document id and index 1 its master id.
        for(Object obj:result) {
            oa = (Object[])obj;
            ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((BigDecimal) oa[0]).longValue());
            ObjectIdentifier mid = ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[1]).longValue());
            ret.put(oid, mid);
        }

        return ret;
    }

    /**
     * Get all documents contained in a workspace of the given container.
     * Return a map in which the objects' ObjectIdentifiers are keys and the objects' 
     * masters ObjectIdentifiers are the values.
     *
     * @param container reference of the container
     * @return map with documents
     */
    private static WTValuedMap getWorkspaceDocs(WTContainerRef container)
            throws WTException {

        WTValuedMap ret = new WTValuedHashMap();

        // Joins each workspace of the container to the baseline its checkpoint reference points
        // at. Documents in any workspace checkpoint of the container are returned.
        Query q = new Query(""+
            "select doc.id, doc.mid "+ 
            "  from wt.epm.workspaces.EPMWorkspace ws, "+ 
            "wt.vc.baseline.BaselineMember no descendants bm, "+
            "wt.epm.EPMDocument doc "+
            " where ws.containerReference.key.id=:container "+
            "   and ws.checkpointReference.key.id= bm.aid "+
            "   and bm.bid=doc.id ");

        q.setParam("container", container);

        QueryResult result = q.execute();
        Object[] oa;
        while (result.hasMoreElements()) {
            oa = (Object[]) result.nextElement();
            ret.put(ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((BigDecimal) oa[0]).longValue()),
                ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[1]).longValue()));
        }
        return ret;
    }

    /**
     * Cleans the CAD Namespace table associated to a sandbox container for a list of documents.
     *
     * This function can be called directly when an post undo-checkout event is issued.
     *
     * @param list the collection of EPMDocument to be deleted from the CAD Namespace table
     * @param containerRef the sandbox container associated to the documents in the collection
     */
    protected static void cleanCADNamespace(List list, WTContainerRef containerRef) throws WTException{
        if (list.size() == 0) {
            return;
        }
        // Keys are document ids, so a document found by several of the lookups below is counted
        // once. The given list is excluded from the baseline lookup only. The workspace and
        // latest-iteration lookups can still return those documents, and then their masters keep
        // their entries.
        WTValuedMap baselinedDocs = new WTValuedHashMap();
        SandboxBaseline sbaseline = SandboxHelper.service.getSandboxBaseline(containerRef);
        if (sbaseline != null) {
            WTValuedMap m = getDocsInBaseline(ObjectReference.newObjectReference(sbaseline), list);
            baselinedDocs.putAll(m);
            if (logger.isDebugEnabled()) {
                logger.debug("cleanCADNamespace - Objects in Sandbox Baseline: " + EPMLogHelper.toString(m));
            }

        }
        // Add all objects that belong to a workspace associated to the sandbox
        WTValuedMap l = getWorkspaceDocs(containerRef);
        baselinedDocs.putAll(l);
        if (logger.isDebugEnabled()) {
            logger.debug("cleanCADNamespace - Objects in Sandbox Workspaces: " + EPMLogHelper.toString(l));
        }

        // Add all objects in the sandbox that are the latest iterations
        l = getEPMDocumentsInSandbox(containerRef);
        baselinedDocs.putAll(l);
        if (logger.isDebugEnabled()) {
            logger.debug("cleanCADNamespace - Objects in Sandbox: " + EPMLogHelper.toString(l));
        }

        // Join all collected objects in one collection so that they can be checked
        // for occurrence in the CADNamespace table.
        if (logger.isDebugEnabled()) {
            logger.debug("cleanCADNamespace - Documents collected: " + EPMLogHelper.toString(baselinedDocs));
        }

        WTSet dep = getDependentMasters(baselinedDocs.wtKeySet(), false);
        if (logger.isDebugEnabled()) {
            logger.debug("cleanCADNamespace - Dependents Master objects: " + EPMLogHelper.toString(dep));
        }
        // The collected masters are a keep-list, not a delete-list. deleteCADNamespaces removes
        // every entry in containerRef whose master is not in dep, so a master left out here loses
        // its entry.
        dep.addAll(baselinedDocs.wtValues());
  	    if (logger.isDebugEnabled()) {
  	        logger.debug("cleanCADNamespace - Master Objects to deleteCADNamespaces: " + EPMLogHelper.toString(dep));
  	    }
        // Delete the corresponding CAD Name entries from the CAD Namespace table
        deleteCADNamespaces(dep, containerRef);
    }

    /**
     * Gets all of the objects in a sandbox where the object is the latest iteration.
     * Return a map in which the objects' ObjectIdentifiers are keys and the objects' 
     * masters ObjectIdentifiers are the values.
     *
     * @param cRef the sandbox container to be searched.
     * @return map with latest iterations for all of the CAD objects located in the container.
     */
    private static WTValuedMap getEPMDocumentsInSandbox(WTContainerRef cRef) throws WTException {

        WTValuedMap ret = new WTValuedHashMap();
        QuerySpec qSpec = new QuerySpec();

        int epmDocIndex = qSpec.appendClassList(EPMDocument.class, false);
        qSpec.appendSelect(new ClassAttribute(EPMDocument.class, "thePersistInfo.theObjectIdentifier.id"), new int[]{epmDocIndex}, false);
        qSpec.appendSelect(new ClassAttribute(EPMDocument.class, "masterReference.key.id"), new int[]{epmDocIndex}, false);

        // Only latest iterations whose container is cRef are selected.
        SearchCondition isLatestCond = new SearchCondition(new ClassAttribute(EPMDocument.class, "iterationInfo.latest"), "TRUE");
        qSpec.appendWhere(isLatestCond, new int[]{epmDocIndex});

        qSpec.appendAnd();

        SearchCondition scCond = new SearchCondition(new ClassAttribute(WTContained.class, "containerReference.key.id"), "=",
                new ConstantExpression(Long.valueOf(((ObjectIdentifier) cRef.getKey()).getId())));
        qSpec.appendWhere(scCond, new int[]{epmDocIndex});

        // Objects hidden in the sandbox are filtered out of the result.
        SandboxHelper.addHiddenObjectFilter(qSpec, EPMDocument.class, epmDocIndex, LogicalOperator.AND);

        QueryResult result = PersistenceServerHelper.manager.query(qSpec);
        Object[] oa;
        while (result.hasMoreElements()) {
            oa = (Object[]) result.nextElement();
            ret.put(ObjectIdentifier.newObjectIdentifier(EPMDocument.class, ((BigDecimal) oa[0]).longValue()),
                    ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[1]).longValue()));
        }
        return ret;
    }

    /**
     * Deletes all workspace-associated CADNamespace entries for objects associated to a certain project container.
     *
     * @param collection collection of EPMDocuments
     */
    private static void cleanWorkspaceCADNamespacesForPrjContainers(WTCollection collection) throws WTException {
        if (collection.isEmpty()) {
            return;
        }

        // Build hashtable with container as key and list of doc as values
        WTKeyedMap ht = new WTKeyedHashMap();
        for(Iterator i=collection.persistableIterator();i.hasNext();){
            EPMDocument doc = (EPMDocument)i.next();
            // Documents outside project containers are skipped. The rest are grouped by their
            // container reference.
            if (!EPMContainerHelper.inProject(doc)) {
                continue;
            }

            WTContainerRef prjRef = doc.getContainerReference();
            Set k = (Set)ht.get(prjRef);
            if (k == null){
                k = new WTHashSet();
                ht.put(prjRef,k);
            }
            k.add(doc);
        }

        if (ht.size() > 0){
            for(Iterator i=ht.entrySet().iterator();i.hasNext();){
                Map.Entry entry = (Map.Entry)i.next();
                ObjectReference prjRef = (ObjectReference)entry.getKey();
                Set k = (Set)entry.getValue();
                 cleanWorkspaceCADNamespacesForPrjContainer((WTSet)k, prjRef);
            }
        }
    }

    /**
     * Deletes all workspace-associated CADNamespace entries for all the given EPMDocuments associated to a certain project container.
     *
     * @param epmDocuments a collection of EPMDocuments
     * @param prjRef reference of the project container of the EPMDocuments
     */
    private static void cleanWorkspaceCADNamespacesForPrjContainer(WTCollection epmDocuments, ObjectReference prjRef) throws WTException {
        if (epmDocuments.isEmpty() || prjRef == null) {
            return;
        }

        // Get all related masters, the originals on the doclist and all dependent objects
        WTSet masters = new WTHashSet();
        masters.addAll(EPMHelper.indexByMaster(epmDocuments).keySet());
        masters.addAll(getDependentMasters(epmDocuments, true));

        // Find the workspace entries of the masters
        long startTime = System.currentTimeMillis();
        QuerySpec qs = new QuerySpec();
        // The namespace entry is selected as a full object. The workspace is only joined.
        int ri = qs.addClassList(EPMCADNamespace.class, true);
        int wi = qs.addClassList(EPMWorkspace.class, false);

        // Where caname in masters
        qs.appendWhere(EPMQueryHelper.buildExpression(EPMCADNamespace.class, "masterReference.key.id", EPMQueryHelper
                .extractIds(masters)), new int[] {ri});
        qs.appendAnd();
        // Keeps entries whose context id is a workspace of prjRef, so only workspace entries of
        // that project are removed.
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", EPMWorkspace.class,
                "thePersistInfo.theObjectIdentifier.id"), new int[] {ri, wi});
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(EPMWorkspace.class, "containerReference.key.id", "=", ((ObjectIdentifier) prjRef
                .getKey()).getId()), new int[] {wi});

        // Find namespace entries linked to the project container.
        WTHashSet cc = new WTHashSet();
        PersistenceHelper.manager.find(qs, cc);

        if (logger.isDebugEnabled()) {
            logger.debug("cleanWorkspaceCADNamespacesForPrjContainer: found <WS> cadnamespaces =  " + cc.size() + " for docs size=" + epmDocuments.size()
                    + ", container=" + prjRef + ", time=" + (System.currentTimeMillis() - startTime) + " ms");
        }
        if (cc.isEmpty()) {
            return;
        }
        // Delete
        deleteCADNamespaces(cc);
    }

    
    /**
     * Delete the given collection of namespace entries from the EPMCADNamespace table.
     * 
     * @param collection namespace entries to delete
     * @throws WTException
     */
    private static void deleteCADNamespaces(WTSet collection) throws WTException {
       
        if (logger.isDebugEnabled()) {
            logger.debug(" *** CADNamespaceManager.deleteCADNamespaces " + collection.size());
        }
        // If TRACE is enabled, print out the masters to trace
        if(logger.isTraceEnabled()) {
            for (Iterator i = collection.persistableIterator(); i.hasNext();) {
                EPMCADNamespace c = (EPMCADNamespace) i.next();
                logger.trace(" ***    delete EPMCADNamespace " + c.getCADName());
            }
        }
        // Entries are deleted as loaded objects through PersistenceHelper. The other deletes in
        // this class run a DeleteBatchSpec by id.
        PersistenceHelper.manager.delete(collection);
    }

    /**
     * Creates CADNamespace objects for the given masters.
     * 
     * @param toAdd master objects to add to the CADNamespace table
     * @param namespaceContainer Namespace context of the masters
     */
    private static WTCollection createCADNamespaces(WTCollection toAdd, ObjectReference namespaceContainer)
            throws WTException {
        WTCollection cadNamespaces = new WTArrayList();
        for (Iterator i = toAdd.persistableIterator(); i.hasNext();) {
            EPMDocumentMaster master = (EPMDocumentMaster) i.next();
            // A given context applies to every master. With null, each master gets its own
            // namespace. The entry takes the master's current CAD name.
            ObjectReference nsCntRef = namespaceContainer;
            if (nsCntRef == null) {
                nsCntRef = CADNameNamespaceHelper.getNamespace(master);
            }
            if (logger.isTraceEnabled()) {
                logger.trace("Creating cadnamespace for " + IdentityFactory.getDisplayIdentifier(master)
                        + " namespaceContainerRef=" + nsCntRef);
            }
            cadNamespaces.add(EPMCADNamespace.newEPMCADNamespace(ObjectReference.newObjectReference(master), nsCntRef, master.getCADName()));
        }
        return cadNamespaces;
    }

    /**
     * Attempt to save the CADNamespaces to the CADNamespace table
     * 
     * @param cadNamespaces the collection of EPMCADNamespaces to save
     * @throws WTException
     * @return the collection of namespaces that cause constraint violations, empty if none occurred.
     */
    private static WTCollection saveCADNamespaces(WTCollection cadNamespaces) throws WTException {
        WTCollection uniquenessViolations = new WTArrayList();
        Transaction trx = null;
        try {
            // No transaction is opened for an empty collection. On success trx is cleared after
            // commit, so the finally block does not roll back. On any exception trx is still set
            // and the whole batch is rolled back, so either every entry is stored or none is.
            if (!(cadNamespaces.size() < 1)) {
                trx = new Transaction();
                trx.start();
                try {
                    // Entries are inserted by CAD name, then context, following the order
                    // sortNamespaces describes for the database.
                    WTCollection sorted = sortNamespaces(cadNamespaces);
                    PersistenceHelper.manager.save(sorted);
                    trx.commit();
                    trx = null;
                } catch (WTException ex) {
                    UniquenessException cue = null;
                    // The casts through Object let the instanceof check and cast compile whatever
                    // the declared relation of the two exception types. The uniqueness error is
                    // taken either as thrown or from the nested throwable.
                    if ((Object) ex instanceof UniquenessException) {
                        cue = (UniquenessException) (Object) ex;
                    } else if (ex.getNestedThrowable() instanceof UniquenessException) {
                        cue = (UniquenessException) ex.getNestedThrowable();
                    }
                    if (cue == null) {
                        throw ex;
                    }
                    uniquenessViolations = cue.getObjects();
                    // A uniqueness error that names no objects cannot be reported as duplicates,
                    // so it propagates like any other failure.
                    if (uniquenessViolations == null || uniquenessViolations.size() == 0) {
                        throw ex;
                    }
                }

            }
        } finally {
            if (trx != null) {
                trx.rollback();
            }
        }
        // Empty means everything was saved. Non-empty means nothing was saved, and the list holds
        // the entries reported as conflicting.
        return uniquenessViolations;
    }

    /**
     * Sort the namespaces by CAD Name and Context so that they are sorted the same way they are sorted in the DB
     * 
     * @param cadNamespaces the cad namespaces to save
     * @return the sorted collection of namespaces
     * @throws WTException
     */
    private static WTCollection sortNamespaces(WTCollection cadNamespaces) throws WTException {
        List lst = new ArrayList(cadNamespaces.size());
        for (Iterator i = cadNamespaces.persistableIterator(); i.hasNext();) {
            EPMCADNamespace ns = (EPMCADNamespace) i.next();
            lst.add(ns);
        }
        Collections.sort(lst, CADNamespaceManager::compareCADNamespaces);
        WTCollection sorted = new WTArrayList(lst);
        return sorted;
    }

    /**
     * Compare two namespaces by CAD Name first and then by their context.
     */
    private static int compareCADNamespaces(EPMCADNamespace lns, EPMCADNamespace rns) {
        // Order is by CAD name first, using String.compareTo, which is case-sensitive: "B.prt"
        // sorts before "a.prt". For equal names, an entry with a null context reference or key
        // sorts before one that has it. Two keys are compared by their string values as text.
        if (!lns.getCADName().equals(rns.getCADName())) {
            return lns.getCADName().compareTo(rns.getCADName());
        }
        if (lns.getContextReference() != null && rns.getContextReference() != null) {
            ObjectIdentifier key = (ObjectIdentifier) lns.getContextReference().getKey();
            ObjectIdentifier key1 = (ObjectIdentifier) rns.getContextReference().getKey();
            if (key != null && key1 != null) {
                return key.getStringValue().compareTo(key1.getStringValue());
            }
            if (key != null) {
                return LHS_GREATER_VALUE;
            }
            if (key1 != null) {
                return RHS_GREATER_VALUE;
            }
            return BOTH_SIDES_EQUAL_VALUE;
        } else if (lns.getContextReference() != null) {
            return LHS_GREATER_VALUE;
        } else if (rns.getContextReference() != null) {
            return RHS_GREATER_VALUE;
        }
        return BOTH_SIDES_EQUAL_VALUE;
    }

    private static Object[] formatNamespaceError(WTCollection duplicates,
            Map masters, ObjectReference sandboxRef) throws WTException {
        // Builds one message per duplicate in a container context or in sandboxRef. Duplicates in
        // other contexts add nothing, and no duplicates give an empty array.
        List message = new ArrayList();

        // Map Names to Numbers in Sandbox
        Map sandboxMap = mapFilenameToNumber(duplicates, sandboxRef);

        for (Iterator i = duplicates.persistableIterator(); i.hasNext();) {
            EPMCADNamespace csr = (EPMCADNamespace) i.next();
            // masters must be keyed by master id and hold the master of every duplicate.
            EPMDocumentMaster master = (EPMDocumentMaster) masters
                    .get(csr.getMasterReference().getKey());
            // An entry without a usable context reference falls back to the master's container for
            // the message.
            if (isContainerContext(csr.getContextReference())) {
                // Add message for PDM
                WTContainer container = (csr.getContextReference() != null && csr
                        .getContextReference().getKey() != null) ? (WTContainer) csr
                        .getContextReference().getObject()
                        : master.getContainer();
                message.add(new WTMessage(EPMRESOURCE, "107", new Object[] {
                        container.getDisplayIdentity(), csr.getCADName() }));
            } else if (sandboxRef != null
                    && sandboxRef.equals(csr.getContextReference())) {
                // Add message for Sandbox
                Object value[] = { IdentityFactory.getDisplayIdentifier(master.getNumber()),
                        IdentityFactory.getDisplayIdentifier(csr.getCADName()),
                        sandboxMap.get(csr.getCADName()), IdentityFactory.getDisplayIdentifier((EPMWorkspace) sandboxRef.getObject())};
                // Message 373 carries the master's number, the CAD name, the number of the master
                // already holding that name in the workspace (null if none was found), and the
                // workspace. sandboxRef is read as an EPMWorkspace here.
                message.add(new WTMessage(EPMRESOURCE, "373", value));
            }
        }

        return message.toArray();
    }
    private static Map<String,String> mapFilenameToNumber(WTCollection duplicates, ObjectReference wsRef) throws WTException {
        // Without a workspace no lookup is done. formatNamespaceError then adds no 373 messages,
        // since sandboxRef is null as well.
        if (wsRef == null) {
            return Collections.emptyMap();
        }
        Map map = new HashMap(duplicates.size());

        // Map Names to Numbers in Sandbox
        Set names = new HashSet(duplicates.size());
        EPMDocumentMaster master;
        for (Iterator i = duplicates.persistableIterator(); i.hasNext();) {
            EPMCADNamespace csr = (EPMCADNamespace) i.next();
            names.add(csr.getCADName());
        }
        WTCollection mastersByCSContext = getMasters(names, wsRef);
        for (Iterator i = mastersByCSContext.persistableIterator(); i.hasNext();) {
            master = (EPMDocumentMaster) i.next();
            // Maps CAD name to master number. A later master with the same name overwrites an
            // earlier one.
            map.put(master.getCADName(), master.getNumber());
        }

        return map;
    }
    /**
     * Get all namespace entries associated to the given set of masters.
     * 
     * @param masters master objets
     * @param context context to filter on. Is only used if not null.
     * @return entries associated to masters
     */
    private static WTSet getCADNamespaces(WTCollection masters, ObjectReference context)
            throws WTException {

        WTHashSet ret = new WTHashSet();
        if (masters.isEmpty()) {
            return ret;
        }

        QuerySpec qs = new QuerySpec(EPMCADNamespace.class);
        qs.appendWhere(EPMQueryHelper.buildExpression(EPMCADNamespace.class, "masterReference.key.id", EPMQueryHelper
                .extractIds(masters)), new int[] {0});
        // Without a context, entries of every context are returned as full objects.
        if (context != null) {
            qs.appendAnd();
            qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                    ((ObjectIdentifier) context.getKey()).getId()), new int[] {0});
        }
        PersistenceHelper.manager.find(qs, ret);

        return ret;
    }

    /**
     * For each of the given masters search for a namespace entry in the specified workspace. If the master has an entry in the specified context
     * add the master to the return collection.
     * 
     * @param masters master objects
     * @param wsRef object reference to a workspace in which the docs are imported
     * @return set of masters with an entry in the specified workspace
     */
    private static Set<ObjectIdentifier> inCADNamespace(WTCollection masters, ObjectReference wsRef)
            throws WTException {

        HashSet ret = new HashSet();
        if (masters.isEmpty()) {
            return ret;
        }

        // First find all related contexts
        QuerySpec qs = new QuerySpec();
        int point = qs.appendClassList(EPMCADNamespace.class, false);
        qs.appendSelect(new ClassAttribute(EPMCADNamespace.class, "masterReference.key.id"), new int[] {point}, false);

        // Where master in masters
        qs.appendWhere(EPMQueryHelper.buildExpression(EPMCADNamespace.class, "masterReference.key.id", EPMQueryHelper
                .extractIds(masters)), new int[] {0});
        // wsRef must be non-null with a key whenever masters is non-empty.
        qs.appendAnd();
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                ((ObjectIdentifier) wsRef.getKey()).getId()), new int[] {0});

        // Find namespace entries linked to the workspace.
        QueryResult qr = PersistenceServerHelper.manager.query(qs);

        // Collect all related masters into the return collection
        Object[] oa;
        while (qr.hasMoreElements()) {
            oa = (Object[]) qr.nextElement();
            ret.add(ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((BigDecimal) oa[0]).longValue()));
        }

        return ret;
    }

    /**
     * Find all EPMCADNamespaces entries for the given context which need to be cleaned.
     * 
     * @param masters all masters which have an entry in the specified context
     * @param context the context
     * @return namespace entries for the specified context which need to be removed
     */
    private static WTSet getMastersToRemove(WTCollection masters, ObjectReference context)
            throws WTException {
        // Reads every entry of the context, not only those of masters, and keeps the masters that
        // are absent from masters. Callers pass the masters whose entries must stay.
        QuerySpec qs = new QuerySpec();
        int point = qs.appendClassList(EPMCADNamespace.class, false);
        qs.appendSelect(new ClassAttribute(EPMCADNamespace.class, "masterReference.key.id"), new int[] {point}, false);

        // Where ws = workspace
        if (context == null || context.getKey() == null) {
            // A null context or a context without a key matches entries whose context id is 0.
            qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=", 0L), new int[] {0});
        } else {
            qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                    ((ObjectIdentifier) context.getKey()).getId()), new int[] {0});
        }

        QueryResult qr = PersistenceServerHelper.manager.query(qs);
        if (logger.isDebugEnabled()) {
            long[] ids = EPMQueryHelper.extractIds(masters);
            logger.debug("Ids to exclude:");
            for (int i = 0; i < ids.length; i++) {
                logger.debug(Long.valueOf(ids[i]));
            }
        }
        Object[] oa;
        WTSet masterIds = new WTHashSet();
        while (qr.hasMoreElements()) {
            oa = (Object[]) qr.nextElement();
            // Cast to Number rather than BigDecimal, so any numeric column type returned by the
            // query is accepted.
            ObjectIdentifier obj = ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((Number) oa[0])
                    .longValue());

            if (!masters.contains(obj)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Remove " + obj.getId());
                }
                masterIds.add(obj);
            }
        }
        return masterIds;
    }
    
    /**
     * Check whether there is an entry for the given masters in the specified context. If not remove it.
     * 
     * @param masters master collection to check
     * @param context the context which is searched for the specified masters
     */
    private static void deleteCADNamespaces(WTCollection masters, ObjectReference context)
            throws WTException {        
        // Gather all entries which need to be cleaned
        WTCollection masterIds = getMastersToRemove(masters, context);
        // Nothing is deleted when every entry of the context belongs to a kept master.
        if (masterIds == null || masterIds.size() == 0) {
            return;
        }
        long[] ids = masterIds.toArray(new long[masterIds.size()]);
      
        if (logger.isDebugEnabled()) {
            logger.debug(" *** CADNamespaceManager.deleteCADNamespaces " + masterIds.size());
        }

        try {
            DeleteBatchSpec spec = new DeleteBatchSpec();
            spec.setTarget(new ClassTableExpression(EPMCADNamespace.class));

            CompositeWhereExpression cwe = new CompositeWhereExpression(LogicalOperator.AND);

            SearchCondition sc = null;
            // The context condition repeats the one in getMastersToRemove, so only entries of the
            // same context are deleted.
            if (context == null || context.getKey() == null) {
                sc = new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=", 0L);
            } else {
                sc = new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=",
                        ((ObjectIdentifier) context.getKey()).getId());
            }
            cwe.append(sc);

            // All master ids go into one IN condition, and a single statement deletes them.
            sc = new SearchCondition(EPMCADNamespace.class, "masterReference.key.id", ids);
            cwe.append(sc);

            spec.setWhere(cwe);

            PersistenceServerHelper.manager.execute(spec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
    
    
    /**
     * Iterates through the EPMCADNamespace table to find out which of the EPMCADNamespace entries require to be deleted. It does
     * so by filtering out the entries which have the given namespace reference and whose master reference is contained in the baseline.
     * 
     * @param ws workspace that is being cleaned
     * @throws WTException
     */
    protected static void cleanNamespace(EPMWorkspace ws) throws WTException {
        // An empty id collection excludes nothing. If the workspace baseline holds no documents,
        // every entry of the workspace is removed.
        WTValuedMap epmDocInBaseline = getDocsInBaseline(ws.getCheckpointReference(), Collections.emptySet());
        if (epmDocInBaseline.isEmpty()) {
            deleteNamespace(ws);
            return;
        }
        WTSet masters = new WTHashSet();
        masters.addAll(epmDocInBaseline.wtValues());
        // Dependents are taken without the contents check, so members and references of baseline
        // documents always keep their entries.
        masters.addAll(getDependentMasters(epmDocInBaseline.wtKeySet(), false));
        // Entries of ws whose master is neither a baseline master nor one of their dependents are
        // deleted.
        WTSet mastersToDelete = findMastersToRemove(masters, ObjectReference.newObjectReference(ws));

        if (!mastersToDelete.isEmpty()) {
            deleteNamespaceEntries(mastersToDelete, ObjectReference.newObjectReference(ws));
        }
    }
    
    /**
     * Delete all namespace entries which are linked to the specified workspace.
     * 
     * @param ws workspace in which master need to be deleted
     */
    protected static void deleteNamespace(EPMWorkspace ws) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting ALL namespace entries from workspace %1$s",
                    new Object[] { EPMLogHelper.toString((Persistable) ws) });
        }

        try {
            DeleteBatchSpec spec = new DeleteBatchSpec();
            spec.setTarget(new ClassTableExpression(EPMCADNamespace.class));

            // Deletes by context id alone, so every entry of ws goes in one statement.
            spec.setWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=", PersistenceHelper
                    .getObjectIdentifier(ws).getId()));

            PersistenceServerHelper.manager.execute(spec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }
    
    /**
     * Find all EPMCADNamespaces entries for the given workspace reference which need to be cleaned.
     * 
     * @param masters all masters which have an entry in the specified context
     * @param context the context
     * @return namespace entries for the specified context which need to be removed
     */
    private static WTSet findMastersToRemove(WTCollection masters, ObjectReference context) throws WTException {

        // First find all related contexts
        QuerySpec qs = new QuerySpec();
        int point = qs.appendClassList(EPMCADNamespace.class, false);


        qs.appendSelect(new ClassAttribute(EPMCADNamespace.class, "masterReference.key.id"), new int[] {point}, false);

        // Where ws = workspace
        long wsId=0;
		// A null context or a context without a key leaves wsId at 0.
		if (null != context && null != context.getKey()){
        	wsId = ((ObjectIdentifier) context.getKey()).getId();
        }        	
        qs.appendWhere(new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=", wsId), new int[] {point});

        QueryResult qr = PersistenceServerHelper.manager.query(qs);
        Object[] oa;
        WTSet masterIds = new WTHashSet();
        while (qr.hasMoreElements()) {
            oa = (Object[]) qr.nextElement();
            ObjectIdentifier obj = ObjectIdentifier.newObjectIdentifier(EPMDocumentMaster.class, ((Number) oa[0])
                    .longValue());

            // masters is a keep-list. Only entries whose master is missing from it are returned.
            if (!masters.contains(obj)) {
                masterIds.add(obj);
            }
        }
        return masterIds;
    }
    
    /**
     * Delete the given collection EPMCADNamespace entries from a given workspace.
     * 
     * @param epmDocMasters epm document master objects to delete
     * @param context reference object to the workspace
     */
    private static void deleteNamespaceEntries(WTCollection epmDocMasters, ObjectReference context) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting %1$d namespace entries from %2$s", new Object[] {
                    Integer.valueOf(epmDocMasters.size()), (context != null ? EPMLogHelper.toString(context) : "PDM") });
            // Inflation happens only with debug on, so the entries can be logged. The extra reads
            // occur only then.
            epmDocMasters.inflate();
            logger.debug("Entries Deleted", epmDocMasters, 5);
        }

        try {
            DeleteBatchSpec spec = new DeleteBatchSpec();
            spec.setTarget(new ClassTableExpression(EPMCADNamespace.class));
            CompositeWhereExpression cwe = new CompositeWhereExpression(LogicalOperator.AND);

            // Same 0 default as findMastersToRemove, so the delete targets the same context the
            // lookup searched.
            long wsId=0;
    		if (null != context && null != context.getKey()){
            	wsId = ((ObjectIdentifier) context.getKey()).getId();
            }        	
            SearchCondition sc = new SearchCondition(EPMCADNamespace.class, "contextReference.key.id", "=", wsId);
            cwe.append(sc);
            sc = new SearchCondition(EPMCADNamespace.class, "masterReference.key.id", epmDocMasters.toIdArray());
            cwe.append(sc);
            spec.setWhere(cwe);

            PersistenceServerHelper.manager.execute(spec);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
    }

    /**
     * Collect the CAD Names of the given namespace entries.
     * 
     * @param namespaces namespace entries
     * @param skipContainerContext if true entries with a container context are left out
     * @return CAD Names of the entries
     */
    private static List<String> getCADName(WTCollection namespaces, boolean skipContainerContext) throws WTException {
        List names = new ArrayList();
        for (Iterator i = namespaces.persistableIterator(); i.hasNext();) {
            EPMCADNamespace ns = (EPMCADNamespace) i.next();
            // With skipContainerContext set, entries that isContainerContext accepts are left out,
            // including those without a reference.
            if (skipContainerContext && isContainerContext(ns.getContextReference())) {
                continue;
            }
            names.add(ns.getCADName());
        }
        return names;
    }

    /**
     * A missing reference or referenced class counts as a container context.
     */
    private static boolean isContainerContext(ObjectReference context) {
        // A null reference, or one whose referenced class is unknown, counts as a container
        // context. Callers therefore treat such entries like PDM entries.
        if (context != null && context.getReferencedClass() != null) {
            return WTContainer.class.isAssignableFrom(context.getReferencedClass());
        }
        return true;
    }

}
