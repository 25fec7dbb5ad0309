package wt.epm.structure;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.enterprise.CopyObjectInfo;
import wt.enterprise.RevisionControlled;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.familytable.EPMFamilyTable;
import wt.epm.familytable.EPMFamilyTableCell;
import wt.epm.familytable.EPMFamilyTableCellContainedInLink;
import wt.epm.familytable.EPMFamilyTableCellDependency;
import wt.epm.navigator.relationship.AssociatedCADDocs;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.BinaryLink;
import wt.fc.BinaryLinkUtilities;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectSetVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.SequencePool;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.filter.NavigationCriteria;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.wip.WorkInProgressHelper;

/**
 * This is the default implementation of the {@link wt.epm.structure.EPMStructureService}
 * and the {@link wt.epm.structure.EPMSrvStructureService} interfaces.
 */
public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable
{
    private static SequencePool epmDerivedRepRuleIDPool;
    private static final EPMLogger logger;

/**
 * Creates one EPM message (WTMessage) for a containers mismatch error between two documents
 *                  and adds it to the errors collection.
 **/
    private void createContainerMismatchError(EPMDocument fromDoc,
                                              EPMDocument toDoc,
                                              String  rightResourceKey,
                                              Collection errors)
    {
        WTCollection objs = new WTHashSet();
        objs.add(fromDoc);
        objs.add(toDoc);
        // The message arguments are the display identities in the order from, then to, which the
        // resource key's text is expected to follow.
        EPMErrorElement err = new EPMErrorElement(objs,new WTMessage("wt.epm.util.EPMResource", rightResourceKey,
                                                                     new Object[] { fromDoc.getDisplayIdentity() , toDoc.getDisplayIdentity()  } ) );
        errors.add(err);
    }

    private void refreshCopyObjects(WTCollection copyObjects, Collection<CopyObjectInfo> copyInfos) throws WTException
    {
        // Reloads the copies, then indexes them by object identifier so each CopyObjectInfo can be
        // pointed at its refreshed instance.
        WTCollection newCopyObjects = CollectionsHelper.manager.refresh(copyObjects);

        Map<ObjectIdentifier, RevisionControlled> copyObjectsMap = new HashMap<ObjectIdentifier, RevisionControlled>();
        for (Iterator itr = newCopyObjects.persistableIterator(); itr.hasNext();)
        {
            RevisionControlled obj = (RevisionControlled) itr.next();
            copyObjectsMap.put((ObjectIdentifier)PersistenceHelper.getObjectIdentifier(obj), obj);
        }

        try
        {
            for (CopyObjectInfo copyInfo : copyInfos)
            {
                ObjectIdentifier oid = (ObjectIdentifier)PersistenceHelper.getObjectIdentifier(copyInfo.getCopy());
                // An info whose copy is not among the refreshed objects keeps its current copy
                // unchanged.
                if (copyObjectsMap.containsKey(oid))
                {
                    copyInfo.setCopy(copyObjectsMap.get(oid));
                }
            }
        }
        catch (WTPropertyVetoException wpve)
        {
            // A veto from setCopy is rethrown as a WTException, so callers see only WTException.
            throw new WTException(wpve);
        }
    }

    public WTCollection createEPMDerivedRepRules(WTValuedMap source2Images) throws WTException {
        if (logger.isTraceEnabled())
            logger.trace("Entering createEPMDerivedRepRules with source2Images = " + source2Images);

        WTSet newRulesAndHistories = new WTHashSet();

        if (source2Images != null && !source2Images.isEmpty()) {

            WTSet sourceSet = source2Images.wtKeySet();
            WTCollection targetCollection = source2Images.wtValues();

            // Collecting errors. This avoids having to process the same data multiple times
            // to get all errors.
            Collection errorElements = new ArrayList();

            WTCollection dataLocked1 = new WTHashSet();
            for (Iterator itr = sourceSet.persistableIterator(); itr.hasNext();) {
                EPMDocument doc = (EPMDocument) itr.next();
                // A document counts as locked when it is checked out or lives in a personal
                // cabinet. Every locked source is gathered so the message names all of them, not
                // just the first.
                if (WorkInProgressHelper.isCheckedOut(doc) || FolderHelper.inPersonalCabinet((CabinetBased) doc)) {
                    dataLocked1.add(doc);
                }
            }
            if (!dataLocked1.isEmpty()) {
                List<String> ids = new ArrayList<String>(dataLocked1.size());
                for (Iterator itr = dataLocked1.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "332", args);
                // The error element carries the whole source set, not only the locked documents.
                errorElements.add(new EPMErrorElement(sourceSet, msg));
            }

            WTCollection dataLocked2 = new WTHashSet();
            for (Iterator itr = targetCollection.persistableIterator(); itr.hasNext();) {
                EPMDocument doc = (EPMDocument) itr.next();
                if (WorkInProgressHelper.isCheckedOut(doc) || FolderHelper.inPersonalCabinet((CabinetBased) doc)) {
                    dataLocked2.add(doc);
                }
            }
            if (!dataLocked2.isEmpty()) {
                List<String> ids = new ArrayList<String>(dataLocked1.size());
                for (Iterator itr = dataLocked2.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "333", args);
                // As with sources, the error element carries the whole target collection.
                errorElements.add(new EPMErrorElement(targetCollection, msg));
            }

            // Check that any target is not already a build target or build source
            WTCollection contender = (WTCollection) EPMSrvStructureHelper.service.expand(targetCollection, EPMDerivedRepHistory.class, "builtBy", null, new NavigateCollectors.Links(new WTHashSet()));
            WTCollection offenders = new WTHashSet();
            if (contender.size() > 0) {
                for (Iterator itr = contender.persistableIterator(); itr.hasNext();) {
                    offenders.add(((EPMDerivedRepHistory) itr.next()).getBuilt());
                }
            }

            // Does the same through rule links and the "buildSource" role, recording each rule's
            // build target. Both checks feed one offenders set, so a document found by both is
            // listed once.
            contender = (WTCollection) EPMSrvStructureHelper.service.expand(targetCollection, EPMDerivedRepRule.class, "buildSource", null,
                    new NavigateCollectors.Links(new WTHashSet()));
            if (contender.size() > 0) {
                for (Iterator itr = contender.persistableIterator(); itr.hasNext();) {
                    offenders.add(((EPMDerivedRepRule) itr.next()).getBuildTarget());
                }
            }

            if (!offenders.isEmpty()) {
                List<String> ids = new ArrayList<String>(offenders.size());
                for (Iterator itr = offenders.persistableIterator(); itr.hasNext();) {
                    ids.add(((EPMDocument) itr.next()).getDisplayIdentity().toString());
                }
                Object args[] = {ids};
                WTMessage msg = new WTMessage("wt.epm.util.EPMResource", "334", args);
                errorElements.add(new EPMErrorElement(targetCollection, msg));
            }
            // All three checks run before this throw, so one exception reports every locked
            // source, locked target and offender together. Nothing has been written yet, and the
            // conflict cannot be overridden.
            if (!errorElements.isEmpty()) {
                throw new EPMNonOverrideableConflictException(errorElements);
            }

            // Access is checked only after the conflict checks pass. Sources need READ; targets
            // need MODIFY because their derived flag may be updated below.
            AccessControlHelper.manager.checkAccess(sourceSet, AccessPermission.READ);
            AccessControlHelper.manager.checkAccess(targetCollection, AccessPermission.MODIFY);

            WTHashSet derivedObjects = new WTHashSet();
            for (Iterator itr = source2Images.wtKeySet().persistableIterator(); itr.hasNext();) {

                EPMDocument source = (EPMDocument) itr.next();
                EPMDocument built = (EPMDocument) source2Images.getPersistable(source);

                // Pairs with a null source or a null image are skipped silently and produce
                // neither a rule nor a history.
                if (null != source && null != built) {

                    EPMDerivedRepRule rr = EPMDerivedRepRule.newEPMDerivedRepRule(source, built, true);
                    try {
                        // The rule's unique ID must be set before the history is built, because
                        // the history copies rr.getUniqueID() and that shared value is what pairs
                        // each rule with its history.
                        rr.setUniqueID(epmDerivedRepRuleIDPool.next());
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }

                    EPMDerivedRepHistory rh = EPMDerivedRepHistory.newEPMDerivedRepHistory(source, built, rr.getUniqueID(), true, source.getCADName());

                    newRulesAndHistories.add(rr);
                    newRulesAndHistories.add(rh);

                    // The derived flag is set and queued for update only when it is not already
                    // set, so the update below touches only documents that actually changed.
                    if(!built.isDerived()){
                        try{
                            built.setDerived(true);
                        }catch (WTPropertyVetoException wtve){
                            throw new WTException(wtve);
                        }
                        derivedObjects.add(built);
                    }
                }
            }

            // Inserting rules and histories and updating the derived flags happen in one
            // transaction. trx is cleared after commit, so the finally block rolls back only when
            // something failed before the commit.
            Transaction trx = null;
            try {
                trx = new Transaction();
                trx.start();

                if(newRulesAndHistories.size() > 0)
                    PersistenceServerHelper.manager.insert(newRulesAndHistories);

                if(!derivedObjects.isEmpty())
                    PersistenceServerHelper.manager.update(derivedObjects);

                trx.commit();
                trx = null;
            } finally {
                if(trx != null) trx.rollback();
            }

            if (logger.isDebugEnabled())
                logger.debug("newRulesAndHistories = " + newRulesAndHistories);

        }
        // Returns an empty set when the map is null or empty. Otherwise it holds two objects per
        // valid pair, for example three pairs give three rules plus three histories, six in all.
        return newRulesAndHistories;
    }

    /*
     * Finds annotated EPMMemberLinks whose roleA is one of the given EPMDocuments or whose roleB is the master
     * of one of them, and collects the documents involved.
     */

    private Set<Persistable>  getAssembliesWithAnnotatedMemberLink(WTCollection roleA) throws WTException {


        // Maps each input document's master to that document. If two inputs share a master, the
        // later one overwrites the earlier.
        WTKeyedMap master2Doc = new WTKeyedHashMap();
        for (Iterator itr = roleA.persistableIterator(); itr.hasNext();) {
            EPMDocument epmDoc = (EPMDocument) itr.next();
            master2Doc.put(epmDoc.getMaster(), epmDoc);
        }

        Set<Persistable> uniqueObjects = new HashSet<Persistable>();
        try{
            QuerySpec qs = new QuerySpec(EPMMemberLink.class);

            SearchCondition sc = new SearchCondition(EPMMemberLink.class, "annotated", "TRUE");
            // Index 0 is the EPMMemberLink class, the only class in this query spec.
            qs.appendWhere(sc, new int[]{0});
            qs.appendAnd();

            // The parentheses keep the OR inside the annotated condition. Without them a link
            // matching only the roleB masters would be returned even when it is not annotated.
            qs.appendOpenParen();
            qs.appendWhere(EPMQueryHelper.buildExpression(EPMMemberLink.class, "roleAObjectRef.key.id",
                    EPMQueryHelper.extractIds(roleA)),
                    new int[]{0});
            qs.appendOr();
            qs.appendWhere(EPMQueryHelper.buildExpression(EPMMemberLink.class, "roleBObjectRef.key.id",
                    EPMQueryHelper.extractIds(master2Doc.wtKeySet())),
                    new int[]{0});
            qs.appendCloseParen();

            QueryResult qr = PersistenceHelper.manager.find(qs);
            while(qr.hasMoreElements()){
                EPMMemberLink memberLink = (EPMMemberLink) qr.nextElement();
                EPMDocumentMaster master = (EPMDocumentMaster) memberLink.getRoleBObject();
                Persistable part = (Persistable) memberLink.getRoleAObject();
                Persistable parent = (Persistable) master2Doc.get(master);


                // When the link's master belongs to an input document, that document is collected.
                // Otherwise the link's roleA object is collected instead.
                if (parent != null){
                    uniqueObjects.add(parent);
                }else{
                    uniqueObjects.add(part);
                }

                // The roleA object is also collected whenever it is itself one of the input
                // documents. The HashSet drops any repeat from the branch above.
                if (master2Doc.containsValue(part)){
                    uniqueObjects.add(part);
                }
                if (logger.isTraceEnabled())
                    logger.trace("annotated member link : "+ memberLink);
            }
        }catch(QueryException qe){
            throw new WTException(qe);
        }
        return uniqueObjects;
    }

    /**
     * Similar to {@link wt.epm.structure.EPMStructureService#navigate(WTCollection, Class, String, QuerySpec, EPMStructureService.NavigateResultProcessor) navigate}, but
     * returns result in a {@link wt.fc.QueryResult QueryResult} instead of a {@link NavigateCollectors.ClassifiedResult ClassifiedResult}.
     * No processing is provided and only a single-level traversal ("expanded navigation") is supported.
     * <p>
     * The QueryResult contains a vector of arrays.
     * Each array in the vector contains two Persistable objects, the first being a link object
     * (e.g., x.y.z.SomeObjectLink), the second being the far (traversed) object
     * (e.g., a x.y.z,SomeObject).  If necessary, the caller can increase efficiency by ignoring the second object
     * and taking only the first (current) object.
     * <p>
     * There are no guarantees as to type correctness since very few restrictions of type are
     * enforced at the time that relationships are modeled. It is suggested that the caller use a try construct
     * around instantiated object methods and implement necessary error processing.
     *
     * <p>
     * The result arrays are a "naked set" and are not "sensitive to changes".

     *
     * @param relToDependents the collection of objects to be traversed
     * @param toRelationshipClass the class of the link in the relationship
     * @param roleName the role of the objects to be traversed (the "dependents")
     * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
     * @return a QueryResult containing both the selected objects and their corresponding links.
     */
    @SuppressWarnings("rawtypes")
    public QueryResult expand(QueryResult relToDependents,
                              Class toRelationshipClass,
                              String roleName,
                              QuerySpec spec)
    throws WTException
    {
        // The final true runs the traversal as an expansion. The LinksObjects collector gathers
        // only the links, so the far object is looked up again below for each one.
        List paths =
        (List) EPMNavigateUtility.navigate(
               new WTArrayList(relToDependents.getObjectVectorIfc().getVector()),
               new Relationship(toRelationshipClass, roleName),
               spec,
               new NavigateCollectors.LinksObjects(new ArrayList()),
               true
       );

      Vector objs = new Vector(paths.size());
      for (Iterator pi = paths.iterator(); pi.hasNext();) {
         BinaryLink l = (BinaryLink) pi.next();
         // Each result row is {link, object at roleName}, matching the two-element arrays
         // described above.
         objs.add(new Persistable[]{l, (Persistable) BinaryLinkUtilities.getRoleObject(l, roleName)});
      }

      return new QueryResult(new ObjectSetVector(objs));

    }

   public QueryResult expand(QueryResult qrNavigate, Class relClass, String role, QuerySpec qspec, boolean expandUpdate) throws WTException {
      // Expansion whose results are built by a QueryResultProcessor driven by expandUpdate,
      // instead of the link/object pairs of the method above.
      return (QueryResult) EPMNavigateUtility.navigate(new WTArrayList(qrNavigate.getObjectVectorIfc().getVector()),new Relationship(relClass, role),qspec, new EPMNavigateUtility.QueryResultProcessor(expandUpdate), true);
   }

    public EPMContainedIn copyContainedInLink(EPMContainedIn originalLink,
                                                 EPMDocument newDocument,
                                                 EPMFamilyTable newFamilyTable)
    throws WTException
    {
        // Copying the link and all of its cells happens in one transaction, so a failure on any
        // cell rolls back the new link as well.
        Transaction trx = null;
        try {
            trx = new Transaction();
            trx.start();
            // The copy is attached to the new family table and the new document in place of the
            // original's two ends.
            EPMContainedIn newLink = (EPMContainedIn) PersistenceServerHelper.manager.copyLink(originalLink, newFamilyTable, "containedIn", newDocument);

            // The true argument returns the cells on the other side of the cell links rather than
            // the links themselves.
            QueryResult qr = PersistenceHelper.manager.navigate(originalLink,
                                                                "cell",
                                                                EPMFamilyTableCellContainedInLink.class, true);
            while(qr.hasMoreElements()) {
                EPMFamilyTableCell originalCell = (EPMFamilyTableCell) qr.nextElement();
                EPMFamilyTableCell newCell = null;
                if (originalCell instanceof wt.epm.familytable.EPMFamilyTableCellDependency) {
                    wt.epm.familytable.EPMFamilyTableCellDependency originalDependency = (wt.epm.familytable.EPMFamilyTableCellDependency) originalCell;
                    // Dependency cells also keep their unique ID, suppressed flag and child name.
                    // Plain cells below copy only the inherited flag, the defined-here flag and
                    // the column.
                    EPMFamilyTableCellDependency newDependency = EPMFamilyTableCellDependency.newEPMFamilyTableCellDependency(originalDependency.isInherited(),
                                    originalDependency.isDefinedHere(),
                                    originalCell.getColumn(),
                                    newLink);
                    try {
                        newDependency.setUniqueId(originalDependency.getUniqueId());
                        newDependency.setSuppressed(originalDependency.isSuppressed());
                        newDependency.setChildName(originalDependency.getChildName());
                        newCell = newDependency;
                    } catch (WTPropertyVetoException e) {
                        throw new WTException(e);
                    }
                } else {
                    newCell = EPMFamilyTableCell.newEPMFamilyTableCell(originalCell.isInherited(),
                                                                       originalCell.isDefinedHere(),
                                                                       originalCell.getColumn(),
                                                                       newLink);
                }
                newCell =  (EPMFamilyTableCell) PersistenceHelper.manager.save(newCell);
            }
            newLink= (EPMContainedIn) PersistenceHelper.manager.save(newLink);
            trx.commit();
            trx = null;
            return newLink;
        } finally {
            if(trx != null) trx.rollback();
        }
    }


   /**
    * Given an input vector of persistable objects, navigate the specified relationship,
    * optionally filter the traversed objects using the specified criteria and
    * process the result(s) using the specified processor.
    * <p>
    *
    * @param roots the collection of objects to be traverse
    * @param toParentsRelationshipClass the class of the link in the relationship
    * @param fromParentRole the role of the objects to be traversed
    * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
    * @param processor the NavigateResultProcessor performing whatever operations are required on the result
    */

@SuppressWarnings("rawtypes")
    public Object navigate (WTCollection roots,
                            Class        toParentsRelationshipClass,
                            String       fromParentRole,
                            QuerySpec    spec,
                            NavigateResultProcessor processor)
    throws WTException {

      // Passing false makes this a navigation. The sibling expand passes true and is otherwise
      // identical.
      Object result =
       EPMNavigateUtility.navigate(
           roots,
           new Relationship(toParentsRelationshipClass, fromParentRole),
           spec,
           processor,
           false);

      return result;
    }


   /**
    * Similar to {@link wt.epm.structure.EPMStructureService#navigate(WTCollection, Class, String, QuerySpec, EPMStructureService.NavigateResultProcessor) navigate},
    * but the traversal is done as an expansion.
    * <p>
    *
    * @param roots the collection of objects to be traverse
    * @param toParentsRelationshipClass the class of the link in the relationship
    * @param fromParentRole the role of the objects to be traversed
    * @param spec a filtering criteria to be applied to the traversal. Null means no filtering.
    * @param processor the NavigateResultProcessor performing whatever operations are required on the result
    */

    @SuppressWarnings("rawtypes")
    public Object expand(WTCollection roots,
                         Class          toParentsRelationshipClass,
                         String         fromParentRole,
                         QuerySpec      spec,
                         NavigateResultProcessor processor)
    throws WTException {

      Object result =
       EPMNavigateUtility.navigate(
           roots,
           new Relationship(toParentsRelationshipClass, fromParentRole),
           spec,
           processor,
           true);

      return result;
    }


    /**
    * Navigates to the build rule sources of the given objects, for all build rule types.
    *
    * @param   wdc the objects to navigate from.
    * @param   fromMaster if true indicates that navigation is via the master.
    */
   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria) throws WTException {
      // Passes null build rule types and queryLatestOnly false, and does not filter the result.
      return navigateBuildRuleSources(wdc, fromMaster, workspace, null, criteria, false);
    }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria) throws WTException {
      return navigateBuildRuleTargets(wdc, fromMaster, workspace, null, criteria, false);
   }

   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria, boolean queryLatestOnly)
           throws WTException {

      // Calls the unfiltered four-argument overload, then filters. The final true passed to
      // filterBuildRules marks source navigation; the targets variant passes false.
      WTKeyedMap buildRuleSources = navigateBuildRuleSources(wdc, fromMaster, workspace, criteria);

      if (logger.isTraceEnabled())
         logger.trace("navigateBuildRuleSources(): buildRuleSources: " + buildRuleSources);

      // An empty result is returned as is, without calling filterBuildRules.
      if (buildRuleSources.isEmpty()) {
         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleSources(): buildRuleSources is empty. No filtering required.");
         return buildRuleSources;
      } else {
         WTKeyedMap filteredResult = filterBuildRules(buildRuleSources, fromMaster, queryLatestOnly, true);

         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleSources(): filteredBuildRuleSources: " + filteredResult);

         return filteredResult;
      }
   }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace, NavigationCriteria criteria, boolean queryLatestOnly)
           throws WTException {

      WTKeyedMap buildRuleTargets = navigateBuildRuleTargets(wdc, fromMaster, workspace, criteria);

      if (logger.isTraceEnabled())
         logger.trace("navigateBuildRuleTargets(): buildRuleTargets: " + buildRuleTargets);

      if (buildRuleTargets.isEmpty()) {
         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleTargets(): buildRuleTargets is empty. No filtering required.");
         return buildRuleTargets;
      } else {
         WTKeyedMap filteredResult = filterBuildRules(buildRuleTargets, fromMaster, queryLatestOnly, false);

         if (logger.isTraceEnabled())
            logger.trace("navigateBuildRuleTargets(): filteredBuildRuleTargets: " + filteredResult);

         return filteredResult;
      }
   }


   public WTKeyedMap navigateBuildRuleSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      // Sources are found by going from parts to CAD documents using the workspace's document
      // config spec. With no workspace, no config spec is passed.
      WTKeyedMap buildRuleSources = navigateBuildRules(wdc, fromMaster, workspace, buildRuleTypes, criteria, WTPart.class, EPMDocument.class,
              workspace != null ? workspace.getDocConfigSpec() : null, queryLatestOnly);

      return buildRuleSources;
   }

   public WTKeyedMap navigateBuildRuleTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      // Targets go the other way, from CAD documents to parts, using the workspace's part config
      // spec.
      WTKeyedMap buildRuleTargets = navigateBuildRules(wdc, fromMaster, workspace, buildRuleTypes, criteria, EPMDocument.class, WTPart.class,
                                                       workspace != null ? workspace.getPartConfigSpec() : null, queryLatestOnly);
      return buildRuleTargets;
   }

   public WTKeyedMap navigateBuildHistorySources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
         Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      // History sources always pass false for queryLatestOnly; only the targets variant lets the
      // caller choose.
      WTKeyedMap buildHistorySources = navigateBuildHistories(wdc, fromMaster, workspace, buildRuleTypes, criteria,
            WTPart.class, EPMDocument.class, workspace != null ? workspace.getDocConfigSpec() : null, false);

      return buildHistorySources;
   }

   public WTKeyedMap navigateBuildHistoryTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
         Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria, boolean queryLatestOnly) throws WTException {

      WTKeyedMap buildHistoryTargets = navigateBuildHistories(wdc, fromMaster, workspace, buildRuleTypes, criteria,
            EPMDocument.class, WTPart.class, workspace != null ? workspace.getPartConfigSpec() : null,
                                                              queryLatestOnly);

      return buildHistoryTargets;
   }

   public WTKeyedMap navigateBuildRuleAssociationLinkSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                          Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      WTKeyedMap buildRuleAssociationLinkSources = navigateBuildRuleAssociationLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              WTPart.class, EPMDocument.class, workspace != null ? workspace.getDocConfigSpec() : null);
      return buildRuleAssociationLinkSources;
   }

   public WTKeyedMap navigateBuildRuleAssociationLinkTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                          Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria) throws WTException {

      WTKeyedMap buildRuleAssociationLinkTargets = navigateBuildRuleAssociationLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              EPMDocument.class, WTPart.class, workspace != null ? workspace.getPartConfigSpec() : null);
      return buildRuleAssociationLinkTargets;
   }

   public WTKeyedMap navigateBuildLinkSources(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria,
                                              boolean includeBuildRuleTargets, boolean includeBuildHistoryTargets,
                                              boolean includeBuildRuleAssociationLinkTargets) throws WTException {

      // The include flags select which kinds of build links join the result. Sources use the
      // document config spec, the targets variant the part config spec.
      WTKeyedMap buildLinkSources = navigateBuildLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              includeBuildRuleTargets, includeBuildHistoryTargets, WTPart.class, EPMDocument.class,
              workspace != null ? workspace.getDocConfigSpec() : null, includeBuildRuleAssociationLinkTargets);

      return buildLinkSources;
   }

   public WTKeyedMap navigateBuildLinkTargets(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                              Set<BuildRuleType> buildRuleTypes, NavigationCriteria criteria,
                                              boolean includeBuildRuleSources, boolean includeBuildHistorySources,
                                              boolean includeBuildRuleAssociationLinkSources) throws WTException {

      WTKeyedMap buildLinkSources = navigateBuildLinks(wdc, fromMaster, workspace, buildRuleTypes, criteria,
              includeBuildRuleSources, includeBuildHistorySources, EPMDocument.class, WTPart.class,
              workspace != null ? workspace.getPartConfigSpec() : null, includeBuildRuleAssociationLinkSources);
      return buildLinkSources;
   }

   public WTKeyedMap navigateDescribedBy(WTCollection wdc, boolean fromMaster, EPMWorkspace workspace,
                                         NavigationCriteria criteria, boolean findLatest) throws WTException {

      // Only parts and their subtypes are used as seeds; any other objects in wdc are ignored.
      WTCollection partCollection = wdc.subCollection(WTPart.class, true);
      if (partCollection.isEmpty()) {
         if (logger.isTraceEnabled()) {
            logger.trace("navigateDescribedBy(): No seed parts. Nothing to do.");
         }
         // Returns the shared empty keyed map when there are no seed parts, without querying.
         return CollectionsHelper.EMPTY_KEYED_MAP;
      }

      AssociatedCADDocs relationship = new AssociatedCADDocs();
      // Only passive associations are followed. findLatest controls whether only the latest
      // document per version is returned.
      relationship.setTypes(AssociatedCADDocs.Type.PASSIVE);
      relationship.setReturnLatestPerVersion(findLatest);

      WTKeyedMap result = navigateRelationship(partCollection, fromMaster, workspace, criteria, relationship,
              workspace != null ? workspace.getDocConfigSpec() : null);
      return result;
   }
}
