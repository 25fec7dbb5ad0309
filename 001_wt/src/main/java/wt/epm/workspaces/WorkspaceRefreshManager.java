/*
 * Works out, for objects loaded in a workspace, which current iterations of EPM documents, WT
 * documents and parts should be replaced, and returns a map from each current iteration to its
 * replacement. Each public entry point first indexes its input by master with getRefreshMasters.
 * It then calls getNeedsRefresh_Enhanced once per class, which picks one of three query strategies
 * from the config spec's relational form. Parts and EPM documents linked by association are
 * cross-checked against the workspace checkpoint through getRefreshEPMDocs, getRefreshWTParts and
 * checkDocsWithParts. These take the masters they settle out of a shared master map that a later
 * step reads, so the order of calls matters.
 */
package wt.epm.workspaces;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.access.AccessPermissionSet;
import wt.doc.WTDocument;
import wt.doc.WTDocumentMaster;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContainerRef;
import wt.org.WTPrincipal;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.pds.StatementSpec;
import wt.query.ClassAttribute;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxConfigSpec;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.baseline.Baselineable;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;
import wt.vc.config.RelationalConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Holds only static helpers and keeps no per-call state. The only field is the logger; all other
 * state is passed between methods as map arguments that some helpers fill or empty.
 */
class WorkspaceRefreshManager {
    private static final EPMLogger logger = EPMLogger.getLogger(WorkspaceRefreshManager.class); 

    /**
     * Get outdated parts and docs according to the workspace's PartConfigSpec and DocConfigSpec
     * Handle situation in which EPM doc and its associated part are in different workspaces.
     * 
     * Return:
     *          a map from the current iteration to the iteration it should be refreshed to.
     */
    static WTKeyedMap getRefreshPartsAndDocs(EPMWorkspace workspace, WTCollection current) throws WTException {
        logger.debug("Input to getRefreshPartsAndDocs", current);
        // Initial capacity is the input size, since each input object adds at most one entry per
        // strategy.
        WTValuedMap allRefreshParts = new WTValuedHashMap(current.size());
        WTCollection docCurrentSet = current.subCollection(EPMDocument.class, true);
        // Keys are masters and values are the input objects. Non-Workable objects and shared
        // working copies are left out, so they are never refreshed.
        WTValuedMap currentMasterToCurrentIteration = getRefreshMasters(current);
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): masters = " + currentMasterToCurrentIteration);

        // Parts go first, with the part config spec, because their replacements decide which
        // associated EPM documents follow them in getRefreshEPMDocs.
        WTValuedMap refreshParts = getNeedsRefresh_Enhanced(workspace, currentMasterToCurrentIteration, WTPart.class, workspace.getPartConfigSpec());
        allRefreshParts.putAll(refreshParts);
        if (logger.isTraceEnabled())  logger.trace("1.getRefreshPartsAndDocs(): result = " + allRefreshParts);
        
        // The checkpoint records which iterations the workspace holds, and is used to find the
        // workspace's iteration of each associated document.
        EPMCheckpoint checkpoint = EPMBaselineHelper.service.getAssociatedCheckpoint(workspace);
        // Starts empty. getRefreshEPMDocs fills it with the input's EPM document masters and
        // removes the masters it settles through parts; checkDocsWithParts removes more. Steps 3
        // and 4 read what is left, so they must run in this order.
        WTValuedHashMap needsRefreshDocMasters = new WTValuedHashMap();
        WTValuedMap needsRefreishDocs = getRefreshEPMDocs(refreshParts, currentMasterToCurrentIteration, 
                needsRefreshDocMasters, checkpoint);
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): updates = " + needsRefreishDocs);
        allRefreshParts.putAll(needsRefreishDocs);
        if (logger.isTraceEnabled()) logger.trace("2.getRefreshPartsAndDocs(): result = " + allRefreshParts);
        
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): docMasterSet = " + needsRefreshDocMasters);
        // Passing true makes the lookup use findAnyIteration rather than isAnyIterationInBaseline,
        // so it finds any iteration the checkpoint holds.
        WTValuedMap currentDocToCurrentPart = checkDocsWithParts(workspace, docCurrentSet, needsRefreshDocMasters, true);
        allRefreshParts.putAll(currentDocToCurrentPart);
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): refreshObjects = " + currentDocToCurrentPart);
        if (logger.isTraceEnabled()) logger.trace("3.getRefreshPartsAndDocs(): result = " + allRefreshParts);
        
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): docMasterSet = " + needsRefreshDocMasters);
        // Only EPM document masters not settled through a part association are judged by the
        // document config spec alone.
        WTValuedMap moreRefreshDocs = getNeedsRefresh_Enhanced(workspace, needsRefreshDocMasters, EPMDocument.class, workspace.getDocConfigSpec());
        allRefreshParts.putAll(moreRefreshDocs);
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): refreshObjects = " + moreRefreshDocs);
        if (logger.isTraceEnabled()) logger.trace("4.getRefreshPartsAndDocs(): result = " + allRefreshParts);
        
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): docMasterSet = " + needsRefreshDocMasters);
        // WT documents take no part in part associations, so they are judged straight from the
        // full master map with the document config spec.
        WTValuedMap refreshDocs = getNeedsRefresh_Enhanced(workspace, currentMasterToCurrentIteration, WTDocument.class, workspace.getDocConfigSpec());
        allRefreshParts.putAll(refreshDocs);
        if (logger.isTraceEnabled()) logger.trace("getRefreshPartsAndDocs(): refreshObjects = " + refreshDocs);
        if (logger.isTraceEnabled()) logger.trace("5.getRefreshPartsAndDocs(): result = " + allRefreshParts);

        return allRefreshParts;
    }

    /**
     * Get outdated docs and parts according to the workspace's PartConfigSpec and DocConfigSpec.
     */
    static WTKeyedMap getRefreshDocsAndParts(EPMWorkspace workspace, WTCollection set) throws WTException {
        // Each class is judged on its own, with no part/document cross-check. EPM and WT documents
        // use the document spec and parts use the part spec.
        WTValuedMap refreshObjects = new WTValuedHashMap(set.size());
        WTValuedMap masters = getRefreshMasters(set);
        refreshObjects.putAll(getNeedsRefresh_Enhanced(workspace, masters, EPMDocument.class, workspace.getDocConfigSpec()));
        refreshObjects.putAll(getNeedsRefresh_Enhanced(workspace, masters, WTDocument.class, workspace.getDocConfigSpec()));
        refreshObjects.putAll(getNeedsRefresh_Enhanced(workspace, masters, WTPart.class, workspace.getPartConfigSpec()));
        return refreshObjects;
    }
    
    /*
     * getRefreshMasters: Get all the masters for Workables passed in
     */
    private static WTValuedMap getRefreshMasters(WTCollection set) throws WTException {
        
        WTValuedMap refreshMasters = new WTValuedHashMap();
        
        // If two inputs share a master, only one of them is kept, because the map holds one value
        // per master key.
        Iterator objs = set.persistableIterator();
        Persistable obj;
        while (objs.hasNext()) {
            obj = (Persistable)objs.next();
            
            // A private working copy is kept even though it is a working copy, so it can be
            // compared against the selected iteration.
            if (obj instanceof Workable && (!WorkInProgressHelper.isWorkingCopy((Workable)obj) ||
                    WorkInProgressHelper.isPrivateWorkingCopy((Workable)obj))) {
                refreshMasters.put(((Workable)obj).getMaster(), obj);
            }
        }
        
        return refreshMasters;
    }

    /**
     * Used when the config spec has no relational form. Despite its name, masters holds current
     * iterations, and only their master references are queried.
     */
    private static WTValuedMap getNeedsRefresh(WTValuedMap masterToCurrent, WTCollection masters, WorkspaceConfigSpec workspaceConfigSpec)
    throws WTException {

        WTCollection masterReferences = new WTArrayList(masters.size());
        Iterator mastersItr = masters.persistableIterator();
        while (mastersItr.hasNext())
            masterReferences.add(((Iterated)mastersItr.next()).getMasterReference());

        QueryResult result = EPMHelper.toQueryResult(masterReferences);
        // The workspace config spec wraps the workspace and its spec, and picks at most the
        // iterations it selects for each master.
        result = ConfigHelper.service.filteredIterationsOf(result, workspaceConfigSpec);

        WTValuedMap needsRefresh = new WTValuedHashMap();
        while (result.hasMoreElements()) {
            Baselineable baseline = (Baselineable)result.nextElement();
            // Working copies returned by the filter are skipped, so a refresh never points at a
            // working copy.
            if (!WorkInProgressHelper.isWorkingCopy((Workable)baseline)) {
                Persistable currentObject = masterToCurrent.getPersistable(baseline.getMaster());
                // A current iteration that equals the selected one is up to date and gets no
                // entry.
                if (!PersistenceHelper.isEquivalent(currentObject, baseline)) {
                    needsRefresh.put(currentObject, baseline);
                }
            }
        }

        return needsRefresh;
    }

    /**
     * Runs one lightweight query per concrete class, selecting only the iteration id and master
     * id. Rows are turned into OIDs and compared with the current iterations. Access is then
     * checked, and entries for unreadable iterations are replaced by re-running a non-relational
     * query under the user's access. Values are inflated to full objects at the end.
     */
    private static WTValuedMap getNeedsRefresh_Relational(WTValuedMap currentMasterToCurrentIteration, WTCollection masterObjects,
            RelationalConfigSpec relationalCS, ConfigSpec cSpec, boolean isSandbox) throws WTException {

        final String MASTER_RFRENCE_ID_COL = "masterReference.key.id";
        WTValuedMap needsRefresh = new WTValuedHashMap();
        WTSet unfiltered_iterations = new WTHashSet();
        WTKeyedMap iter2MasterMap = new WTValuedHashMap();
        WTKeyedMap master2OriginalIterationMap = new WTKeyedHashMap();
        boolean isAccessEnforced_local = true;
        if (logger.isTraceEnabled()) logger.trace("isSandbox=" + isSandbox);

        try {
            // Grouping by exact class matters because the query below excludes descendants; each
            // subclass gets its own query.
            for (Iterator classes = masterObjects.classIterator(); classes.hasNext();) {
                Class currentClass = (Class)classes.next();
                WTCollection objectsOfSameMaster = masterObjects.subCollection(currentClass, false);
                long [] masterIds = EPMQueryHelper.extractMasterIds(objectsOfSameMaster);
                // The master class comes from the first iteration of the group and is applied to
                // every row of that class. Class.forName may throw ClassNotFoundException, which
                // is wrapped in a WTException below.
                Class theMasterClass = Class.forName(
                        ((Iterated)objectsOfSameMaster.persistableIterator().next()).getMasterReference().getKey().getClassname());
                if (logger.isTraceEnabled()) logger.trace("theMasterClass=" + theMasterClass);
                Map objIndex = indexByMaster(objectsOfSameMaster);
                long starttiming = logger.starttiming("Start getNeedsRefresh_Relational: " + currentClass.getName() + ", # masters=" + masterIds.length + "....");

                QuerySpec qs = new QuerySpec();
                int mainIdx = qs.appendClassList(currentClass, false);
                qs.appendSelect(new ClassAttribute(currentClass, "thePersistInfo.theObjectIdentifier.id"), new int [] { mainIdx }, false);
                qs.appendSelect(new ClassAttribute(currentClass, MASTER_RFRENCE_ID_COL), new int [] { mainIdx }, false);
                try {
                    qs.setDescendantsIncluded(false, mainIdx);
                } catch (WTPropertyVetoException e) {
                    throw new WTException(e);
                }
                qs.setAdvancedQueryEnabled(true);

                // The relational spec adds its own joins and conditions to the bare query at class
                // index 0.
                QuerySpec querySpec = ConfigHelper.relationalizeQuerySpec(qs, 0, relationalCS, true);
                // An AND is appended only when the relationalized spec has already written a
                // closed condition; with no conditions, the working-copy filter is the first one.
                if (querySpec.getConditionCount() > 0 && querySpec.getWhere().endsWith(String.valueOf(')')))
                    querySpec.appendAnd();
                querySpec.appendWhere(EPMWorkspaceHelper.getSearchConditionToFilterWorkingCopies(currentClass), new int[] { 0 });

                // Outside a project container, a condition on the one-off version id is added.
                // Sandbox queries keep one-off versions in scope.
                if( !isSandbox ) {
                    querySpec.appendAnd();
                    querySpec.appendWhere(
                        new SearchCondition(currentClass, "oneOffVersionInfo.identifier.oneOffVersionId", true), new int[] { 0 }
                    );
                }

                querySpec.appendAnd();
                // Restricts the rows to the masters of this group's current iterations.
                querySpec.appendWhere(EPMQueryHelper.buildExpression(currentClass, MASTER_RFRENCE_ID_COL, masterIds), new int [] { 0 });

                QueryResult result = null;
                try {
                    isAccessEnforced_local = SessionServerHelper.manager.setAccessEnforced(false);
                    result = PersistenceHelper.manager.find((StatementSpec)querySpec);
                } finally {
                    SessionServerHelper.manager.setAccessEnforced(isAccessEnforced_local);                           
                }
                // A class with no selected rows adds nothing and moves on to the next class.
                if( result == null || result.size() == 0 ) {
                    logger.elapsedTime("Finished getNeedsRefresh_Relational with nothing to update .", starttiming);
                    continue;
                }                

                logger.elapsedTime("Finished getNeedsRefresh_Relational: " + result.size() + ").", starttiming);

                // Rebuilt for each class from all current iterations. A row whose iteration is
                // already current means that master is up to date.
                final WTCollection refreshObjects_filtered = new WTHashSet(currentMasterToCurrentIteration.wtValues());
                Object[] item = null;
                while (result.hasMoreElements()) {
                    item = (Object[])result.nextElement();
                    Number iterationIdObj = (Number)item[0];
                    Number masterIdObj = (Number)item[1];
                    ObjectIdentifier masterOid = ObjectIdentifier.newObjectIdentifier(theMasterClass, masterIdObj.longValue());
                    ObjectIdentifier iterationOid = ObjectIdentifier.newObjectIdentifier(currentClass, iterationIdObj.longValue());
                    if (logger.isTraceEnabled()) {
                        logger.trace(" masterOID=" + masterOid);
                        logger.trace(" iterationOID =" + iterationOid);
                    }
                    unfiltered_iterations.add(iterationOid);
                    iter2MasterMap.put(iterationOid, masterOid);
                    // Example: the current iteration has id 100 and master 7. A row (105, 7) is
                    // not current, so the entry becomes current→OID 105, and master 7 is
                    // remembered with the current object for a possible access retry.
                    if (!refreshObjects_filtered.contains(iterationOid)) {
                        Persistable currentObj = (Persistable)objIndex.get(masterIdObj);
                        needsRefresh.put(currentObj, iterationOid);
                        master2OriginalIterationMap.put(masterOid, currentObj);
                    }
                }                
            }
            if (logger.isTraceEnabled()) {
                logger.trace(" needsRefresh= " + needsRefresh);
                logger.trace(" iter2MasterMap= " + iter2MasterMap);
                logger.trace(" master2OriginalIterationMap= " + master2OriginalIterationMap);
                logger.trace(" unfiltered_iterations= " + unfiltered_iterations);
            }

            WTPrincipal npr = SessionHelper.manager.getPrincipal();
            // All iterations the query found are checked for READ by the session principal,
            // including those that were already current.
            final WTSet accessible_iterations = AccessControlHelper.manager.filterObjects(
                    npr, unfiltered_iterations, new AccessPermissionSet(AccessPermission.READ));

            // This branch runs only when at least one found iteration is unreadable. If none is
            // readable, every found iteration counts as missing.
            if( unfiltered_iterations.size() != accessible_iterations.size() ) {
                if(logger.isTraceEnabled()) logger.trace("NOT ACCESSIBLE ITERATIONS: " + accessible_iterations);
                WTCollection missing_iterations = new WTHashSet(unfiltered_iterations);
                if( accessible_iterations.size() != 0 ) missing_iterations.removeAll(accessible_iterations);
                if (logger.isTraceEnabled()) logger.trace("Logged in user does not have access to " + missing_iterations.size() + " absolute latest iterations");
                WTCollection masters = new WTArrayList(missing_iterations.size());
                for (Iterator itr = missing_iterations.referenceIterator(); itr.hasNext();) {
                    // Each unreadable iteration is mapped back to its master, so those masters are
                    // resolved again.
                    masters.add((WTReference)iter2MasterMap.get((WTReference)itr.next()));
                }
                QueryResult result = EPMHelper.toQueryResult(masters);
                if (logger.isTraceEnabled()) logger.trace(" masters: " + result);
                if (logger.isTraceEnabled()) logger.trace(" missing_iterations: " + missing_iterations);

                // Wraps the given config spec so that working copies are filtered out as well
                ConfigSpec filteringSpec = new ConfigSpec() {
                    public Object getRelationalConfigSpec() throws WTException {
                        return null; 
                    }

                    public QuerySpec appendSearchCriteria(QuerySpec qs) throws WTException, QueryException {
                        QuerySpec _qs = cSpec.appendSearchCriteria(qs);
                        if( qs.getConditionCount() > 0 && qs.getWhere().endsWith(String.valueOf(')')) )
                            _qs.appendAnd();
                        _qs.appendWhere(
                            EPMWorkspaceHelper.getSearchConditionToFilterWorkingCopies(_qs.getClassAt(0)), new int[] { 0 }
                          );
                        return _qs;
                    }

                    public QueryResult process(QueryResult qr) throws WTException {
                        return cSpec.process(qr);
                    }

                    public void readExternal(ObjectInput arg0) throws IOException, ClassNotFoundException {
                        throw new UnsupportedOperationException();
                    }

                    public void writeExternal(ObjectOutput arg0) throws IOException { 
                        throw new UnsupportedOperationException();
                    }
                };

                // The result can hold only iterations the filter lets through for these masters.
                // Each replaces the entry of the current object that owns the same master.
                result = ConfigHelper.service.filteredIterationsOf(result, filteringSpec);
                while (result.hasMoreElements()) {
                    Iterated obj = (Iterated)result.nextElement();
                    if (logger.isTraceEnabled()) logger.trace("*** new obj: " + obj);
                    if (logger.isTraceEnabled()) logger.trace("*** objMaster: " + obj.getMasterReference());
                    needsRefresh.put(master2OriginalIterationMap.get(obj.getMasterReference()), obj);
                }
            }

            long starttiming = logger.starttiming("Start getNeedsRefresh_Relational: inflate " + needsRefresh.size() + " iterations....");
            // Values up to here may be bare OIDs; inflating turns them into persistable objects
            // for callers.
            CollectionsHelper.inflate(needsRefresh);
            logger.elapsedTime("Finished getNeedsRefresh_Relational: inflated.", starttiming);
        } catch (ClassNotFoundException ex) {
            logger.error(ex);
            throw new WTException(ex);
        }
        if (logger.isTraceEnabled()) logger.trace("needsRefresh=" + needsRefresh);

        return needsRefresh;
    }

    /**
     * Returns master id → iteration. A later iteration with the same master replaces an earlier
     * one.
     */
    private static Map<Number, Persistable> indexByMaster(Collection objects) {
        Map index = new HashMap(objects.size());
        Iterator itr = EPMHelper.getIterator(objects);
        while (itr.hasNext()) {
            Persistable baseline = (Persistable)itr.next();
            ObjectIdentifier objMasterId = (ObjectIdentifier)((Iterated)baseline).getMasterReference().getKey();
            index.put(new BigDecimal(objMasterId.getId()), baseline);
        }
        return index;
    }

    /**
     * Used when the relational form is a plain ConfigSpec. It runs one query over clz, including
     * subclasses by QuerySpec default, adding the spec's criteria, a working-copy filter and the
     * master-id list.
     */
    private static WTValuedMap getNeedsRefresh_Simple(WTValuedMap pubMaster2CurIter, WTCollection subObjs, Class clz, ConfigSpec cSpec) 
    throws WTException {
        long[] masterIds = EPMQueryHelper.extractMasterIds(subObjs);
        long starttiming = logger.starttiming("Start getNeedsRefresh_Simple: query # masters=" + masterIds.length + "....");
        final QuerySpec qs = new QuerySpec(clz);
        QuerySpec qs2 = cSpec.appendSearchCriteria(qs);
        // The AND rule is the same as in the relational path: add one only after an existing
        // closed condition.
        if(qs2.getConditionCount() > 0 && qs2.getWhere().endsWith(String.valueOf(')')))
            qs2.appendAnd();
        qs2.appendWhere(EPMWorkspaceHelper.getSearchConditionToFilterWorkingCopies(clz), new int[] { 0 });

        qs2.appendAnd();
        qs2.appendWhere(EPMQueryHelper.buildExpression(clz, "masterReference.key.id", masterIds), new int[] { 0 });

        QueryResult result = PersistenceHelper.manager.find((StatementSpec)qs2);
        logger.elapsedTime("Finished getNeedsRefresh_Simple: query found=" + result.size() + ").", starttiming);
        // With no rows, the shared empty map is returned, so callers must not add to this result.
        if (result.size() == 0) {
            return CollectionsHelper.EMPTY_VALUED_MAP;
        }

        starttiming = logger.starttiming("Start getNeedsRefresh_Simple: preparing returned result");
        WTValuedMap needsRefresh = new WTValuedHashMap();
        // Some specs return rows as arrays; extractObjects pulls out the clz objects so the loop
        // can cast each element to Iterated.
        if (EPMQueryHelper.isArrays(result)) {
            result = EPMQueryHelper.extractObjects(result, clz);
        }
        while (result.hasMoreElements()) {
            Iterated obj = (Iterated)result.nextElement();
            Persistable currentObject = pubMaster2CurIter.getPersistable(obj.getMasterReference());
            // Only selected iterations that differ from the current one are recorded, keyed by the
            // current iteration of the same master.
            if (!PersistenceHelper.isEquivalent(currentObject, obj))
                needsRefresh.put(currentObject, obj);
        }
        logger.elapsedTime("Finished getNeedsRefresh_Simple: preparing returned result=" + needsRefresh.size() + ".", starttiming);

        return needsRefresh;
    }

    private static WTValuedMap getNeedsRefresh_Enhanced(EPMWorkspace workspace, WTValuedMap pubMaster2CurIter, Class clz, ConfigSpec configSpec)
    throws WTException {
        // Takes the current iterations of class clz from the map's values. With none, no query
        // runs and the shared empty map comes back.
        WTCollection subObjs = pubMaster2CurIter.wtValues().subCollection(clz, true);
        if (subObjs.size() == 0) return CollectionsHelper.EMPTY_VALUED_MAP;

        long starttiming = logger.starttiming("Start getNeedsRefresh_Enhanced (" + subObjs.size() + ") " + configSpec.getClass().getName() + "....");

        Object relationalCS = configSpec.getRelationalConfigSpec();
        boolean isProjConatiner = false;
        // A null workspace is allowed here and is then treated as a non-project container.
        if (workspace != null) {
            WTContainerRef cr = WTContainerRef.newWTContainerRef(workspace.getContainer());            
            isProjConatiner = EPMContainerHelper.isProject(cr);
        }                
        WTValuedMap needsRefresh = null;
        // Dispatch: with no relational form the generic filter path is used; a
        // RelationalConfigSpec uses the SQL path with the project flag as its sandbox switch; any
        // other value is cast to ConfigSpec for the simple query and must be one.
        if( relationalCS == null ) {
            needsRefresh = getNeedsRefresh(pubMaster2CurIter, subObjs, new WorkspaceConfigSpec(workspace, configSpec));
        } else if( relationalCS instanceof RelationalConfigSpec ) {
            needsRefresh = getNeedsRefresh_Relational(pubMaster2CurIter, subObjs, (RelationalConfigSpec)relationalCS, configSpec, isProjConatiner);
        } else {
            needsRefresh = getNeedsRefresh_Simple(pubMaster2CurIter, subObjs, clz, (ConfigSpec)relationalCS);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getNeedsRefresh_Enhanced: relational config spec=" + ( relationalCS == null ? "null" : relationalCS.getClass().getName() ));
            for( Iterator localClz = needsRefresh.wtKeySet().referenceIterator(); localClz.hasNext(); ) {
                WTReference reference = (WTReference)localClz.next();
                Persistable persistable = needsRefresh.getPersistable(reference);
                logger.debug("getNeedsRefresh_Relational: " + EPMLogHelper.toString(reference) + " _r_ " + EPMLogHelper.toString(persistable));                
            }
        }
        logger.elapsedTime("Finished getNeedsRefresh_Enhanced (" + needsRefresh.size() + ").", starttiming);
        return needsRefresh;
    }

    /**
     * Here pubMaster2CurIter is the part refresh map, so its values are the new part iterations.
     * Each associated EPM document whose master is still pending and that differs from the current
     * document is collected. Each collected document is then keyed by the iteration the checkpoint
     * holds for its master. needsRefreshDocMasters is filled through filter and then emptied of
     * every master this method settles.
     */
    public static WTValuedMap getRefreshEPMDocs(WTValuedMap pubMaster2CurIter, WTValuedMap currentMasterToCurrentIteration, 
            WTValuedMap needsRefreshDocMasters, EPMCheckpoint checkpoint) throws WTException {
        WTValuedMap needsRefreshDocs = new WTValuedHashMap();

        // filter fills and returns needsRefreshDocMasters itself, so the removals below are seen
        // by the caller.
        WTValuedMap docMasterSet = filter(currentMasterToCurrentIteration, needsRefreshDocMasters, EPMDocumentMaster.class);
        logger.debug( " getRefreshEPMDocs Doc masters %s",docMasterSet.wtValues());
        ObjectVector currentDocs = new ObjectVector();
        for(Iterator keys = pubMaster2CurIter.wtValues().persistableIterator(); keys.hasNext();){
            WTPart part = (WTPart)keys.next();
            WTCollection docs = BaselineServiceUtility.getAssociatedDocs(part);                
            logger.debug("   WTPart %s", part);
            for(Iterator d = docs.persistableIterator(); d.hasNext();) {
                EPMDocument epmDoc = (EPMDocument)d.next();
                if(epmDoc!=null) {
                    logger.debug("   EPMdoc %s", epmDoc);
                }
                // Matching is by master key, so any iteration of a pending master counts. The
                // first part that brings a master settles it, and later parts do not add it again.
                if(epmDoc!=null && docMasterSet.containsKey(getKey(epmDoc))) {
                    if(!PersistenceHelper.isEquivalent(currentMasterToCurrentIteration.getPersistable(epmDoc.getMaster()), epmDoc)){
                        currentDocs.addElement(epmDoc);
                    }
                    // The master is removed even when the associated document equals the current
                    // one, so it is not judged again by the document config spec.
                    docMasterSet.remove(getKey(epmDoc));
                }
            }
        }
        QueryResult docsQR = new QueryResult(currentDocs);
        // Only collected documents whose master has an iteration in the checkpoint get an entry;
        // the rest are dropped here.
        QueryResult docsInWorkspace = BaselineServiceUtility.findAnyIteration(docsQR, checkpoint);
        Map iterated2Iterated = EPMHelper.indexByMaster(docsInWorkspace.getObjectVectorIfc().getVector());
        logger.debug("   docsInWorkspace ", docsInWorkspace);
        docsQR.reset();
        while(docsQR.hasMoreElements()){
            Baselineable epmDoc = (Baselineable)docsQR.nextElement();
            if(iterated2Iterated.containsKey(epmDoc.getMasterReference().getKey())){
                // The key is the workspace's iteration and the value is the document associated
                // with the new part, so the document follows its part.
                needsRefreshDocs.put((Baselineable)iterated2Iterated.get((ObjectIdentifier)
                        epmDoc.getMasterReference().getKey()), epmDoc);
            }
        }

        // Every master in the result is removed again, which leaves docMasterSet with only the
        // masters still unsettled.
        for(Iterator mItr = needsRefreshDocs.wtKeySet().persistableIterator(); mItr.hasNext();)
            docMasterSet.remove(getKey((EPMDocument)mItr.next()));
        return needsRefreshDocs;
    }

    /**
     * Three-argument form: checks membership with isAnyIterationInBaseline rather than looking for
     * any iteration.
     */
    private static WTValuedMap checkDocsWithParts(EPMWorkspace workspace, WTCollection docCurrentSet, WTValuedMap docMasterSet)
    throws WTException {
        return checkDocsWithParts(workspace, docCurrentSet, docMasterSet, false);
    }

    /**
     * For each input EPM document whose master is still pending and that has associated parts, the
     * master is settled. The parts are filtered by the workspace part spec, and each document
     * linked to a selected part that is not in the input is looked up in the checkpoint. A found
     * iteration is mapped to that linked document.
     */
    private static WTValuedMap checkDocsWithParts(EPMWorkspace workspace, WTCollection docCurrentSet, WTValuedMap docMasterSet, boolean isCheckingRefresh)
    throws WTException {
        if (logger.isTraceEnabled()) logger.trace("input to checkDocsWithParts ", docCurrentSet);
        WTValuedMap currentPartCurrentDoc = new WTValuedHashMap();
        EPMCheckpoint checkpoint = EPMBaselineHelper.service.getAssociatedCheckpoint(workspace);
        for(Iterator currentDocs = docCurrentSet.persistableIterator(); 
        currentDocs.hasNext();){
            EPMDocument epmDoc  = (EPMDocument) currentDocs.next();
            if(docMasterSet.containsKey(getKey(epmDoc))){
                QueryResult parts = BaselineServiceUtility.getAssociatedParts(epmDoc);
                if (logger.isTraceEnabled()) logger.trace("Examine %s", epmDoc);
                //Note that getAssociatedParts() handles the case when the doc is a private
                //working copy (gets its data from the master of the doc) so its ok to pass
                //a private working copy...
                if(parts.size() > 0){
                    // Removed before filtering, so a document with any associated part is never
                    // judged by the document spec later, even if no conflict turns up.
                    docMasterSet.remove(getKey(epmDoc));
                    WTList filteredAssociation = BaselineServiceUtility.getFilteredAssociatedParts(parts, workspace.getPartConfigSpec());
                    if (logger.isTraceEnabled()) logger.trace("filtered parts", filteredAssociation);                    
                    for(Iterator filteredAssociationItr = filteredAssociation.persistableIterator();
                    filteredAssociationItr.hasNext(); ){
                        WTPart currentPart = (WTPart)filteredAssociationItr.next();
                        if(currentPart != null) {
                            if (logger.isTraceEnabled()) logger.trace("Examine filtered part %s", currentPart);
                            WTCollection associatedDocs = BaselineServiceUtility.getAssociatedDocs(currentPart);
                            if (logger.isTraceEnabled()) logger.trace("associated docs", associatedDocs);
                            Iterator associatedDocsIter = associatedDocs.persistableIterator();
                            while(associatedDocsIter.hasNext()){
                                EPMDocument associatedEPMDoc = (EPMDocument)associatedDocsIter.next();
                                if (logger.isTraceEnabled()) logger.trace("Examine associated doc %s", associatedEPMDoc);
                                // A linked document that is already in the input needs no change;
                                // only a different iteration or document is looked for.
                                if(!docCurrentSet.contains(associatedEPMDoc)){
                                    if (logger.isTraceEnabled()) logger.trace("Input doc different from filtered doc");
                                    Vector associatedDocsV = new Vector();
                                    associatedDocsV.addElement(associatedEPMDoc);
                                    ObjectVector associatedDocsOV = new ObjectVector(associatedDocsV);
                                    QueryResult combined = null;
                                    if (isCheckingRefresh)
                                    	combined = BaselineServiceUtility.findAnyIteration(new QueryResult(associatedDocsOV), checkpoint);
                                    else
                                    	combined = BaselineServiceUtility.isAnyIterationInBaseline(new QueryResult(associatedDocsOV),checkpoint);
                                    // Only the first element of the lookup is used as the key for
                                    // the linked document.
                                    if(combined.size() > 0){
                                        Object justFoundConflict = combined.nextElement();
                                        if (logger.isTraceEnabled()) logger.trace("Caching %s", justFoundConflict);
                                        currentPartCurrentDoc.put(justFoundConflict,associatedEPMDoc);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return currentPartCurrentDoc;
    }

    /**
     * Documents first: EPM documents are judged, then their associated parts follow, then part
     * masters not settled that way are judged, and WT documents last. One spec serves every class:
     * a sandbox spec for a project container, otherwise an EPMDocConfigSpec. The workspace's own
     * part and document specs are not used.
     */
    static WTKeyedMap getOutOfDateDocsAndParts(EPMWorkspace workspace, WTCollection current) 
    throws WTException {
        logger.debug("input to getOutOfDateDocsAndParts ", current);
        WTValuedMap allOutOfDateDocsAndParts = new WTValuedHashMap(current.size());
        WTValuedMap masters = getRefreshMasters(current);
        ConfigSpec configSpec = null;
        WTContainerRef cr = WTContainerRef.newWTContainerRef((ObjectIdentifier)workspace.getContainerReference().getKey());
        boolean isProjConatiner = EPMContainerHelper.isProject(cr);
        if (isProjConatiner) {
            logger.debug("getOutOfDateDocsAndParts - Use SandboxConfigSpec" );
            try {
                configSpec = SandboxConfigSpec.newSandboxConfigSpec(WTContainerRef.newWTContainerRef((ObjectIdentifier)workspace.getContainerReference().getKey()),
                true, true,
                null);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        } else {
            logger.debug("getOutOfDateDocsAndParts - Use EPMDocConfigSpec" );
            configSpec = new EPMDocConfigSpec();
        }

        WTValuedMap outOfDateDocs = getNeedsRefresh_Enhanced(workspace, masters, EPMDocument.class, configSpec);
        allOutOfDateDocsAndParts.putAll(outOfDateDocs);
        WTValuedHashMap partMasterSet = new WTValuedHashMap();
        allOutOfDateDocsAndParts.putAll(getRefreshWTParts(outOfDateDocs, masters, partMasterSet, workspace));
        allOutOfDateDocsAndParts.putAll(getNeedsRefresh_Enhanced(workspace, partMasterSet, WTPart.class, configSpec));
        allOutOfDateDocsAndParts.putAll(getNeedsRefresh_Enhanced(workspace, masters, WTDocument.class, configSpec));
        return allOutOfDateDocsAndParts;
    }
    

    /**
     * Parts first, mirroring getRefreshPartsAndDocs, but with one container-based spec for all
     * classes and with checkDocsWithParts in its baseline-membership form.
     */
    static WTKeyedMap getOutOfDatePartsAndDocs(EPMWorkspace workspace, WTCollection current) 
    throws WTException {
        WTValuedMap allOutOfDateDocsAndParts = new WTValuedHashMap(current.size());
        WTCollection docCurrentSet = current.subCollection(EPMDocument.class, true);
        WTValuedMap masters = getRefreshMasters(current);
        ConfigSpec configSpec = null;
        WTContainerRef cr = WTContainerRef.newWTContainerRef((ObjectIdentifier)workspace.getContainerReference().getKey());
        boolean isProjConatiner = EPMContainerHelper.isProject(cr);
        if (isProjConatiner) {
            logger.debug("getOutOfDatePartsAndDocss - Use SandboxConfigSpec");
            try {
                configSpec = SandboxConfigSpec.newSandboxConfigSpec(WTContainerRef.newWTContainerRef((ObjectIdentifier)workspace.getContainerReference().getKey()),
                true, true,
                null);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        } else {
            logger.debug("getOutOfDatePartsAndDocss - Use EPMDocConfigSpec");
            configSpec = new EPMDocConfigSpec();
        }

        WTValuedMap outOfDateParts = getNeedsRefresh_Enhanced(workspace, masters, WTPart.class, configSpec);
        allOutOfDateDocsAndParts.putAll(outOfDateParts);        
        EPMCheckpoint checkpoint = EPMBaselineHelper.service.getAssociatedCheckpoint(workspace);
        WTValuedHashMap docMasterSet = new WTValuedHashMap();
        allOutOfDateDocsAndParts.putAll(getRefreshEPMDocs(outOfDateParts, masters, docMasterSet, checkpoint));
        allOutOfDateDocsAndParts.putAll(checkDocsWithParts(workspace, docCurrentSet, docMasterSet));
        allOutOfDateDocsAndParts.putAll(getNeedsRefresh_Enhanced(workspace, docMasterSet, EPMDocument.class, configSpec));
        allOutOfDateDocsAndParts.putAll(getNeedsRefresh_Enhanced(workspace, masters, WTDocument.class, configSpec));
        return allOutOfDateDocsAndParts;
    }

    /**
     * Copies each key of class clazz from the first map into masterObjMap, with the reference of
     * its current iteration as the value. It returns masterObjMap itself, so the caller's map is
     * changed in place.
     */
    private static WTValuedMap filter(WTValuedMap masterAiterationMap, WTValuedMap masterObjMap, Class clazz) throws WTException {
        for(Iterator persistables = masterAiterationMap.wtKeySet().persistableIterator(clazz, true);
        persistables.hasNext();){
            Persistable object = (Persistable)persistables.next();
            masterObjMap.put(object, masterAiterationMap.getReference(object));
        }
        return masterObjMap;
    }

    /**
     * Mirrors getRefreshEPMDocs for parts: the values of epmdocsMasterMap are new document
     * iterations. Their associated parts are collected, each part master once. The workspace's
     * iteration of each collected part is mapped to that part when the two differ. partMasters is
     * filled through filter and loses each master settled here.
     */
    public static WTValuedMap getRefreshWTParts(WTValuedMap epmdocsMasterMap, WTValuedMap pubMasters, WTValuedMap partMasters, EPMWorkspace workspace) throws WTException {
        EPMCheckpoint checkpoint = EPMBaselineHelper.service.getAssociatedCheckpoint(workspace);
        WTValuedMap currentParts = new WTValuedHashMap();
        WTValuedMap partMasterSet = filter(pubMasters, partMasters, WTPartMaster.class);
        ObjectVector currentPartsSet = new ObjectVector();
        //getAssociatedParts handles a working copy input by using its master.
        QueryResult parts = BaselineServiceUtility.getAssociatedParts(epmdocsMasterMap.wtValues());
        // With more than one associated part, the result is narrowed by getLatestCompatible.
        if(parts.size() > 1){
            parts = EPMQueryHelper.getLatestCompatible(parts);
        }
        for(Iterator keys = epmdocsMasterMap.wtValues().referenceIterator();
        keys.hasNext(); ){
            ObjectReference pConfig = (ObjectReference)keys.next();
            for(Object associatedEPMDocObj = null;
            parts.hasMoreElements();){
                WTPart part = (WTPart)parts.nextElement();
                if(part!=null && partMasterSet.containsKey(getKey(part))){
                    if(!((ObjectReference)pubMasters.getReference(part.getMaster())).equals(pConfig))
                        currentPartsSet.addElement(part);
                    // The master is removed once it is seen, so the same part master is not
                    // collected twice and is not judged again at the later config-spec step.
                    partMasterSet.remove(getKey(part));
                }
            }
        }
        QueryResult partsInWorkspace = new QueryResult(currentPartsSet);
        // Indexed by master, so each collected part can be matched to the iteration the checkpoint
        // holds for it.
        Map iterated2Iterated = EPMHelper.indexByMaster(BaselineServiceUtility.findAnyIteration(partsInWorkspace, checkpoint)
                .getObjectVectorIfc().getVector());
        partsInWorkspace.reset();
        while(partsInWorkspace.hasMoreElements()){
            Baselineable latestIteration = (Baselineable)partsInWorkspace.nextElement();
            if(iterated2Iterated.containsKey(latestIteration.getMasterReference().getKey())){
                Baselineable prev = (Baselineable)iterated2Iterated.get((ObjectIdentifier)
                        latestIteration.getMasterReference().getKey());
                // The entry runs from the workspace's iteration to the associated part and is
                // skipped when both are the same.
                if(!PersistenceHelper.isEquivalent(latestIteration, prev)){
                    currentParts.put(prev, latestIteration);
                }
            }
        }
        return currentParts;
    }
    
    /**
     * Iterated objects are keyed by their master OID so that all iterations of one master compare
     * equal; any other object is keyed by its own OID.
     */
    protected static Object getKey(Persistable p) throws WTException {
        return (p instanceof Iterated ? ((Iterated)p).getMasterReference().getKey() 
                                      : PersistenceHelper.getObjectIdentifier(p));
    }
}
