/*
 * Validates moves and deletions of CAD documents, model items and parts before the surrounding
 * transaction completes. Callers get the one listener for a transaction from
 * getTransactionListener, which registers it with the transaction and stores it in the global map,
 * and then report objects through toMove and toDelete, which fill the listener's sets.
 * finishTransaction rejects moves that take a build target out of personal cabinets while its
 * build source stays in one, and it checks derived image deletions. beforeCompletion rejects
 * deletions that would leave build rules or build histories pointing at deleted objects. Each
 * check gathers EPMErrorElement entries and throws EPMNonOverrideableConflictException.
 */
package wt.epm.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import wt.build.BuildDelegateFactory;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.build.BuildTargetDelegate;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.modelitems._ModelItem;
import wt.epm.structure.AssociatedObjects;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.WorkspaceUndocheckoutManager;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.CabinetBased;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.pom.TransactionCommitListener;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.VersionControlHelper;
import wt.vc.VersionReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Collects the objects moved and deleted in the current transaction and validates them before it completes.
 */
public class EPMEventServiceTransactionListener implements TransactionCommitListener {
	
	/**
	 * Resource bundle for every WTMessage built here; the keys "24", "157", "309", "358", "362"
	 * and "363" pick the message.
	 */
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";

	/**
	 * Objects reported by toMove whose new folder is outside a personal cabinet; finishTransaction
	 * checks only the BuildTarget instances among them.
	 */
	private WTSet movedObjs = new WTHashSet();

	/**
	 * EPMDocument, ModelItem, ModelItemMaster and WTPart instances reported by toDelete outside an
	 * undo checkout; beforeCompletion does nothing while this set is empty.
	 */
	private WTHashSet deletedObjs;
	/**
	 * Deleted EPMBuildHistory links; beforeCompletion keeps only those whose source or built end
	 * is also in deletedObjs.
	 */
	private WTHashSet deletedHistories = new WTHashSet();
	/**
	 * EPMDerivedRepHistory links that getAllHistories returns for the deleted derived documents,
	 * including links to images that are not deleted; validateDeleteImages groups them by build
	 * rule.
	 */
	private WTHashSet derivedRepHistories;
	/**
	 * Deleted EPMDocuments whose isDerived is true; it grows across toDelete calls and is never
	 * cleared.
	 */
	private WTHashSet deletedImages;

	/**
	 * Identity-only key under which the listener is stored in the transaction's global map.
	 */
	private static final Object TRX_LISTENER_KEY = new Object();
	private static final EPMLogger logger = EPMLogger
			.getLogger(EPMEventServiceTransactionListener.class);

	/**
	 * Private, so an instance comes only from getTransactionListener, which also registers it with
	 * the transaction.
	 */
	private EPMEventServiceTransactionListener() {
		deletedObjs = new WTHashSet();
		derivedRepHistories = new WTHashSet();
		deletedImages = new WTHashSet();
	}


	/**
	 * This method will return the EPMTransactionListener attached the current Transaction. It will add to the transaction if a listener does not exists.
	 * @return EPMEventServiceTransactionListener
	 * @throws WTException
	 */
	public static EPMEventServiceTransactionListener getTransactionListener() throws WTException {
		EPMEventServiceTransactionListener trxListener = null;
		Transaction top = Transaction.getCurrentTransaction();
		// A listener already stored for this transaction is returned, so repeated calls share one
		// instance and its collected sets; a new one is both added as a transaction listener and
		// stored under TRX_LISTENER_KEY so that later calls find it.
		if(!Transaction.containsKeyInContext(TRX_LISTENER_KEY, true,false)) {
			trxListener =  new EPMEventServiceTransactionListener();
			Transaction.addTransactionListener(trxListener);
			top = Transaction.getCurrentTransaction();
			Transaction.getGlobalMap().put(TRX_LISTENER_KEY, trxListener);
		}else
		{
			top = Transaction.getCurrentTransaction();
			trxListener = (EPMEventServiceTransactionListener)Transaction.getGlobalMap().get(TRX_LISTENER_KEY);
		}
		return trxListener;
	}
	

	
	/**
	 * The map's keys are the moved objects and its values their destination folders. A move into a
	 * personal cabinet is ignored, so only moves into shared folders reach finishTransaction.
	 */
	public void toMove(WTValuedMap objs)throws WTException{
		Iterator keys = objs.wtKeySet().persistableIterator();
		while(keys.hasNext())
		{
			Persistable moved = (Persistable)keys.next();
			Folder newEntry = (Folder)objs.getPersistable(moved);
			if (!FolderHelper.inPersonalCabinet(newEntry)) 
				movedObjs.add( moved );
		}

	}	
	
	public void toDelete(WTCollection objs)throws WTException{
		if (logger.isDebugEnabled()) {
			logger.debug("Enter toDelete " + objs);
		}
		
		
		// if an undo checkout is in progress, then do not add to validate
		if (!WorkspaceUndocheckoutManager.isUndoCheckoutInProgress() && !EPMEventServiceHelper.isSandboxUndoCheckoutInProgress()) {
			if (objs.containsInstance(EPMDocument.class)) {
                deletedObjs.addAll(objs.subCollection(EPMDocument.class,true));
            }
            if (objs.containsInstance(ModelItem.class)) {
                deletedObjs.addAll(objs.subCollection(ModelItem.class, true));
            }
            if (objs.containsInstance(ModelItemMaster.class)) {
                deletedObjs.addAll(objs.subCollection(ModelItemMaster.class,true));
            }
            if (objs.containsInstance(WTPart.class)) {
                deletedObjs.addAll(objs.subCollection(WTPart.class, true));
            }

            if (objs.containsInstance(EPMBuildHistory.class)) {
                deletedHistories.addAll(objs.subCollection(EPMBuildHistory.class, true));
            }
		}
        // getAllHistories receives the whole accumulated deletedImages set on each call, but it
        // only returns histories for source documents not yet seen in derivedRepHistories.
        if (objs.containsInstance(EPMDocument.class) && !WorkspaceUndocheckoutManager.isUndoCheckoutInProgress()  && !EPMEventServiceHelper.isSandboxUndoCheckoutInProgress()) {
            Iterator docs = objs.persistableIterator(EPMDocument.class, true);

            while (docs.hasNext()) {
                EPMDocument doc = (EPMDocument) docs.next();
                if (doc.isDerived())
                    deletedImages.add(doc);
            }

            if (!deletedImages.isEmpty()) {
                derivedRepHistories.addAll(getAllHistories(deletedImages));
            }
        }

		if (logger.isDebugEnabled()) {
			logger.debug("Exist toDelete");
		}
	}

	public void finishTransaction() throws WTException {
		if (movedObjs.size() > 0) {
			// remove the build targets filtered out by their delegates
			BuildDelegateFactory buildDelegateFactory = new BuildDelegateFactory();
            // Only BuildTarget instances count; getBuildTargetDelegateMap splits them by delegate,
            // and each delegate returns the targets to drop from the check.
            WTHashSet buildTargets =  new WTHashSet(movedObjs.subCollection(BuildTarget.class,true));
			Map<BuildTargetDelegate,Object[]> cadBuildTargets = buildDelegateFactory.getBuildTargetDelegateMap((BuildTarget[])buildTargets.toArray(new BuildTarget[0]));
			
			for (Map.Entry<BuildTargetDelegate,Object[]> split : cadBuildTargets.entrySet()) {
				BuildTargetDelegate cadBuildTargetDelegate = split.getKey();
				WTCollection filteredCADObjects = cadBuildTargetDelegate.filterBuildTargets(new WTHashSet(Arrays.asList(split.getValue())));
				buildTargets.removeAll(filteredCADObjects);
			}


			AssociatedObjects associatedObjects = new AssociatedObjects();

			///now find aggregates
			Iterator aggregates = associatedObjects.findEPMRelated(buildTargets,true).iterator();
			WTSet checkedObjs = new WTHashSet();
			while (aggregates.hasNext()) {
				BuildSource aggregate = (BuildSource)aggregates.next();
				Workable answer = null;
					// A source is flagged when it sits in a personal cabinet and is either not a
					// working copy or a working copy whose original copy is also in a personal
					// cabinet; a working copy of a shared original passes.
					if (FolderHelper.inPersonalCabinet((CabinetBased) aggregate)) {
						if (WorkInProgressHelper.isWorkingCopy((Workable) aggregate)) {
						    answer = WorkInProgressHelper.service.originalCopyOf((Workable)aggregate);
						}							
						if (answer != null) {
							if (FolderHelper.inPersonalCabinet((CabinetBased) answer)) {
								checkedObjs.add(aggregate);
							}
						} else {
							checkedObjs.add(aggregate);
						}
					}
			}
			
			// With no flagged source the move is accepted, and pending derived image deletions are
			// still validated before returning.
			if (checkedObjs.size() < 1) {
				if (!this.derivedRepHistories.isEmpty()) {
					this.validateDeleteImages();
				}
				return;
			}

			
			ArrayList<Object> elementList = new ArrayList<>();
			Iterator checkedIter=checkedObjs.persistableIterator();

			while (checkedIter.hasNext()) {
				BuildSource aggregable = (BuildSource)checkedIter.next();
				// The dependent is the first related target of this single source; message "24"
				// names it and the source.
				BuildTarget dependent = (BuildTarget)associatedObjects.findEPMRelated(Arrays.asList(aggregable), true).get(0);
				Object[] arg = new Object[] {((WTObject)dependent).getDisplayIdentity(),((WTObject)aggregable).getDisplayIdentity()};
				WTMessage msg = new WTMessage(EPMRESOURCE,"24", arg);
				WTHashSet originatingObjects = new WTHashSet();
				originatingObjects.add(dependent);
				EPMErrorElement element = new EPMErrorElement(originatingObjects, msg);							
				elementList.add(element);
			}
			WTMessage overallMessage = new WTMessage(EPMRESOURCE, "157", null);
			// Throwing here means validateDeleteImages does not run in this call.
			throw new EPMNonOverrideableConflictException(elementList, overallMessage);
		}

		// Reached only when no moved objects were recorded.
		if (!this.derivedRepHistories.isEmpty()) {
			this.validateDeleteImages();
		}

	}

	public void beforeCompletion() throws WTException {
		if (deletedObjs.size() > 0) {

			ArrayList<EPMErrorElement> errors = new ArrayList<>();

			// The build rule check runs only when masters and model items are both among the
			// deleted objects.
			if (deletedObjs.containsInstance(ModelItemMaster.class) && deletedObjs.containsInstance(ModelItem.class)) {
				WTHashSet deletedImages = new WTHashSet(deletedObjs.subCollection(ModelItem.class,true));
				WTHashSet deletedImageMasters = new WTHashSet(deletedObjs.subCollection(ModelItemMaster.class, true));
                QuerySpec ruleQuery = new QuerySpec(EPMBuildRule.class);
                // Finds build rules whose model item master id is one of the deleted masters; any
                // match means a rule would still point at a master being removed.
                ruleQuery.appendWhere(new SearchCondition(EPMBuildRule.class, "modelItemMasterReference.key.id",deletedImageMasters.toArray(new long[deletedImageMasters.size()])), 0);
                QueryResult ruleResults = PersistenceServerHelper.manager.query(ruleQuery);
				if (ruleResults.size() != 0) {
					WTHashSet stillReferencingImageMaster = new WTHashSet();
					while(ruleResults.hasMoreElements()){
						EPMBuildRule buildRule = (EPMBuildRule)ruleResults.nextElement();
						stillReferencingImageMaster.add(buildRule.getModelItemMasterReference());
					}
					stillReferencingImageMaster.connectAll(deletedImageMasters,false);
					// Groups the deleted ModelItems by master, so each still-referenced master is
					// named by the display identity of its first deleted item in message "363".
					Map<WTReference, List<ModelItem>> imageMap = (Map<WTReference, List<ModelItem>>)
							deletedImages.persistableCollection().stream().collect(Collectors.groupingBy(_ModelItem::getMasterReference));
					List<Object> masterDisplayIds = new ArrayList<>();
					for(Iterator it = stillReferencingImageMaster.iterator() ;it.hasNext();)
					{
						WTReference master = (WTReference) it.next();
						masterDisplayIds.add(imageMap.get(master).get(0).getDisplayIdentity());
					}
					Object[] obj = { new LocalizableMessageCollection(masterDisplayIds) };
					errors.add(new EPMErrorElement(stillReferencingImageMaster, new WTMessage(EPMRESOURCE, "363", obj)));
				}
			}
			// collect the deleted parts that are latest iterations
			WTHashSet deletedLatestParts = new WTHashSet(deletedObjs.size(),2);
			Iterator<WTPart> deletedParts = deletedObjs.persistableIterator(WTPart.class, true);
			while(deletedParts.hasNext())
			{
				WTPart part = deletedParts.next();
				if (VersionControlHelper.isLatestIteration(part))
				{
					deletedLatestParts.add(part);	
				}
			}
			WTHashSet deletedPartMasters = 	new WTHashSet(deletedObjs.size(),2);
			WTKeyedHashMap cachedAssociations = new WTKeyedHashMap();
			// Maps each deleted part to itself, so getPersistable(roleB) below returns the part
			// object for a history's built end.
			WTValuedHashMap vMap = new WTValuedHashMap(deletedObjs.size(),1,2);
			Iterator<WTPart> it = deletedObjs.persistableIterator(WTPart.class,true);
			while(it.hasNext())
			{
				WTPart part = it.next();
				vMap.put(part, part);
			}
			
			WTHashSet histories = new WTHashSet();
			Iterator<EPMBuildHistory> itHistories = deletedHistories.persistableIterator();
			while(itHistories.hasNext())
			{
				EPMBuildHistory history =  itHistories.next();
				WTReference roleA=history.getRoleAObjectRef();
				WTReference roleB=history.getRoleBObjectRef();
				// Keeps only histories that touch a deleted object; when only the built end is
				// deleted and the status is 2, that part is recorded in deletedPartMasters.
				if (deletedObjs.contains(roleA) || deletedObjs.contains(roleB))
				{
					histories.add(history);
					if (deletedObjs.contains(roleB) && !deletedObjs.contains(roleA))
					{
						if (history.getStatus() == 2)
							deletedPartMasters.add(vMap.getPersistable(roleB));
					}
				}
			}
			// cachedAssociations now maps each end of these histories to the histories that touch
			// it.
			cacheAssociations(histories,cachedAssociations); // for histories for deleted parts and docs
			
			
			// For each deleted part, the sources that built it and are not deleted are gathered,
			// and their other "built" histories are fetched and cached, so the part loop can see
			// what else each source built; the expansion goes only one level.
			Iterator<WTPart> it2 = deletedObjs.persistableIterator(WTPart.class, true);
			WTHashSet histories2Expand = new WTHashSet();
			while(it2.hasNext())
			{
				WTPart part = it2.next();
				WTCollection collection = (WTCollection)cachedAssociations.get(part);
				if (collection == null || collection.isEmpty())
				{
					continue;
				}
				Iterator<EPMBuildHistory> itBh = collection.persistableIterator();
				while(itBh.hasNext())
				{
					EPMBuildHistory bh = itBh.next();
					WTReference aRef = bh.getRoleAObjectRef();
					if (!deletedObjs.contains(aRef))
						histories2Expand.add(aRef);
				}
			}
			if (!histories2Expand.isEmpty())
			{
				WTCollection expandedHistories=(WTCollection)EPMSrvStructureHelper.service.expand(histories2Expand, EPMBuildHistory.class,"built", null,new NavigateCollectors.LinksObjects(new WTHashSet()));
				if (!expandedHistories.isEmpty())
					cacheAssociations(expandedHistories,cachedAssociations); // we do not need to expand further
			}
			// clean up outstanding histories
			Iterator<WTReference> objRefs = cachedAssociations.wtKeySet().iterator();
			while(objRefs.hasNext())
			{
				WTReference objRef = objRefs.next();
				WTHashSet historiesToCheck = (WTHashSet)cachedAssociations.get(objRef);
				WTReference otherSideRef = null;
				Iterator<EPMBuildHistory> itbh = historiesToCheck.persistableIterator();
				while(itbh.hasNext())
				{
					EPMBuildHistory bh = itbh.next();
					WTReference roleA=bh.getRoleAObjectRef();
					WTReference roleB=bh.getRoleBObjectRef();
					if (objRef.equals(roleA))
					{
						otherSideRef = roleB;
					}
					else if (objRef.equals(roleB))
						otherSideRef = roleA;
					if (otherSideRef != null && deletedObjs.contains(otherSideRef))
					{
						itbh.remove();
					}
				}
			}

			
			
			
			// A deleted document or model item with any surviving link is reported under message
			// "309".
			WTHashSet deletedObjsLinked = new WTHashSet();
            Iterator i = deletedObjs.persistableIterator(EPMDocument.class, true);
            while (i.hasNext()) { 
            	EPMDocument epm = (EPMDocument) i.next();
                WTHashSet activeRefs = (WTHashSet)cachedAssociations.get(epm);
                if (activeRefs != null && !activeRefs.isEmpty())
                	deletedObjsLinked.add(epm);
            }
            i = deletedObjs.persistableIterator(ModelItem.class,true);
            while (i.hasNext())
            {
            	ModelItem mItem = (ModelItem) i.next();
            	
            	WTHashSet activeRefs = (WTHashSet)cachedAssociations.get(mItem);
            	if (activeRefs != null && !activeRefs.isEmpty())
            		deletedObjsLinked.add(mItem);
			}
            
            WTHashSet brokenLinkParts = new WTHashSet();
            i = deletedObjs.persistableIterator(WTPart.class,true);
            while (i.hasNext())
            {
            	WTPart part = (WTPart) i.next();
            	// Deleted latest iterations go to brokenLinkParts only if they are still latest
            	// and in deletedPartMasters; either way they skip the source check below.
            	if (deletedLatestParts.contains(part))
            	{
            		if (VersionControlHelper.isLatestIteration(part))
            		{
            			if (deletedPartMasters.contains(part))
            			{
            				brokenLinkParts.add(part);
            			}
            		}
            		continue;
            	}
                
                {
                	// An older iteration is checked against each source that built it; a part with
                	// no surviving histories is skipped.
                	WTHashSet partAEntries = (WTHashSet)cachedAssociations.get(part);

                	WTHashSet refsToPartA = new WTHashSet();
                	if (partAEntries == null || partAEntries.isEmpty())
                	{
                		continue;
                	}
            		Iterator<EPMBuildHistory> e = partAEntries.persistableIterator();
            		while(e.hasNext())
            		{
            			refsToPartA.add(e.next().getRoleAObjectRef());
            		}
            		Iterator refs = refsToPartA.iterator();
                	// Starts true so the loop runs, and it stops at the first source for which no
                	// later part is found; that part is then reported.
                	boolean laterPartsFound = true;
                	while (refs.hasNext() && laterPartsFound)
                	{
                		WTReference roleA = (WTReference)refs.next();
                		WTHashSet histories2check = (WTHashSet)cachedAssociations.get(roleA);
                		if (histories2check == null || histories2check.isEmpty())
                		{
                			laterPartsFound = false;
                		}
                		else
                		{
                			WTHashSet nextRoleBRefs = new WTHashSet();
                			e = histories2check.persistableIterator();
                			while(e.hasNext())
                			{
                				nextRoleBRefs.add(e.next().getRoleBObjectRef());
                			}
                			// Removes the part itself so that it cannot match its own version
                			// reference.
                			nextRoleBRefs.remove(part);

                			WTHashSet refs2 = new WTHashSet(nextRoleBRefs.size(),2);
                			refs2.addAll(nextRoleBRefs);
                			// True only when the source's other built ends, copied into refs2,
                			// contain the version reference of this part.
                			laterPartsFound = refs2.contains(VersionReference.newVersionReference(part));
                		}
                		if (!laterPartsFound) deletedObjsLinked.add(part);
                	}
                }
            }
			
			// One error lists the display identities of every linked deleted object.
			if (!deletedObjsLinked.isEmpty()) {
				List<Object> formatObjects = new ArrayList<>();
				Iterator<WTObject> dois = deletedObjsLinked.persistableIterator();
				while(dois.hasNext())
				{
					formatObjects.add(dois.next().getDisplayIdentity());
				}
				Object[] obj = { new LocalizableMessageCollection(formatObjects) };
				errors.add(new EPMErrorElement(deletedObjsLinked, new WTMessage(EPMRESOURCE, "309", obj)));
			}
			// Latest iterations recorded in deletedPartMasters are reported together under message
			// "362".
			if (!brokenLinkParts.isEmpty())
			{
				List<Object> formatObjects = new ArrayList<>();
				Iterator<WTObject> dois = brokenLinkParts.persistableIterator();
				while(dois.hasNext())
				{
					formatObjects.add(dois.next().getDisplayIdentity());
				}
				Object[] obj = { new LocalizableMessageCollection(formatObjects) };
				errors.add(new EPMErrorElement(brokenLinkParts, new WTMessage(EPMRESOURCE, "362", obj)));
			}
			// All collected errors, from the build rule, link and part checks, are thrown in one
			// exception.
			if (!errors.isEmpty()) {
				throw new EPMNonOverrideableConflictException(errors);
			}

			
		}
	}
	
	/**
	 * Commit needs no work here; every check runs earlier.
	 */
	public void notifyCommit() {
	}
	
	/**
	 * Rollback needs no work either; the collected sets live only in this listener.
	 */
	public void notifyRollback() {
	}

	
	/**
	 * Indexes histories by both ends: the source (roleA) and built (roleB) references each map to
	 * a set of the histories that touch them, and a set is created on first use. Example: a
	 * history H from S to P adds H under S and under P, and adding H again changes nothing.
	 */
	private static void cacheAssociations(WTCollection buildHistories, WTKeyedHashMap cachedAssociations) throws WTException {
		if (logger.isDebugEnabled()) {
			logger.debug("Enter cacheAssociations  histories = " + buildHistories + " cachedAssociations = " + cachedAssociations);
		}

		Iterator<EPMBuildHistory> buildHistoryIter = buildHistories.persistableIterator();
		while (buildHistoryIter.hasNext()) {
			EPMBuildHistory epmbh = buildHistoryIter.next();
			WTReference sourceRowReference = epmbh.getRoleAObjectRef();
			WTReference buildItem = epmbh.getRoleBObjectRef();
			WTCollection sourceBuildHistories = (WTCollection) cachedAssociations.get(sourceRowReference);
			if (sourceBuildHistories == null) {
				sourceBuildHistories = new WTHashSet();
				cachedAssociations.put(sourceRowReference, sourceBuildHistories);
			}
			sourceBuildHistories.add(epmbh);
			
			WTCollection buildItemBuildHistories = (WTCollection) cachedAssociations.get(buildItem);
			if (buildItemBuildHistories == null) {
				buildItemBuildHistories = new WTHashSet();
				cachedAssociations.put(buildItem, buildItemBuildHistories);
			}
			buildItemBuildHistories.add(epmbh);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exit cacheAssociations  cachedAssociations = " + cachedAssociations);
		}
	}

	


	/**
	 * Navigates "builtBy" from the images to their derived histories and keeps the source
	 * documents not already builtBy in derivedRepHistories. It then navigates "built" from those
	 * sources, limited by the query to the rule ids just seen, so the result holds every image
	 * those rules produced, deleted or not. It returns an empty set when the input, the first
	 * expansion or the new sources are empty.
	 */
	private WTCollection getAllHistories(WTCollection deleteImages) throws WTException {
		if (!deleteImages.isEmpty()) {
			WTHashSet allHistories = (WTHashSet) EPMSrvStructureHelper.service.expand(deleteImages, EPMDerivedRepHistory.class, "builtBy", null,
					new NavigateCollectors.LinksObjects(new WTHashSet()));

			if (!allHistories.isEmpty()) {

				
				WTHashSet existingHistories = new WTHashSet();
				Iterator i = this.derivedRepHistories.persistableIterator(EPMDerivedRepHistory.class,true);
				while(i.hasNext())
				{
					EPMDerivedRepHistory drh = (EPMDerivedRepHistory)i.next();
					existingHistories.add(drh.getBuiltBy());
				}
				WTHashSet newHistories = new WTHashSet();
				HashSet ruleIds = new HashSet();
				
				i = allHistories.persistableIterator();
				EPMDerivedRepHistory drh;
				while(i.hasNext())
				{
					drh = (EPMDerivedRepHistory)i.next();
					EPMDocument history = (EPMDocument)drh.getBuiltBy();
					if (!existingHistories.contains(history))
					{
						newHistories.add(history);
						ruleIds.add( drh.getBuildRuleID());
					}
				}
				// now filter histories that have the same build rule id and add them
				
				if (!newHistories.isEmpty())
				{
					

	                // Unboxes the collected rule ids into the long array that SearchCondition
	                // takes.
	                long[] ruleIdArray = new long[ruleIds.size()];
		            Iterator itIds = ruleIds.iterator();
		            int j = 0;
		            Long longId;
		            while(itIds.hasNext())
		            {
		            	longId = (Long)itIds.next();
		            	ruleIdArray[j++] = longId.longValue();
		            }
		            QuerySpec query = new QuerySpec(EPMDerivedRepHistory.class);
		            query.appendWhere(new SearchCondition(EPMDerivedRepHistory.class, "buildRuleID", ruleIdArray),0);
					
					WTHashSet expHistories = (WTHashSet)EPMSrvStructureHelper.service.expand(newHistories, EPMDerivedRepHistory.class, "built", query,new NavigateCollectors.LinksObjects(new WTHashSet()));
					LinkUtilities.inflateRoleObjects(expHistories, EPMDerivedRepHistory.class, "roleAObject", newHistories);
					return (WTHashSet)expHistories;					
				}		
			}
		}
		return new WTHashSet();
	}
	
/**
 * Groups derivedRepHistories by build rule id, then by the master of the built document, into sets
 * of built documents. For each rule it rejects the deletion when some images survive but one
 * master loses every image. Example: rule 7 built A1 (master A) and B1 (master B); deleting A1
 * alone empties A's set while B1 survives, so error "358" is raised, while deleting both A1 and B1
 * passes.
 */
private void validateDeleteImages() throws WTException
{
	Collection errors = new ArrayList();
	HashMap ruleIdMap = new HashMap();
	
	Iterator i = this.derivedRepHistories.persistableIterator(EPMDerivedRepHistory.class,true);
	while(i.hasNext())
	{
		EPMDerivedRepHistory drh = (EPMDerivedRepHistory)i.next();
		
		// Keyed by the boxed value of getBuildRuleID.
		WTKeyedHashMap existingHistory = (WTKeyedHashMap) ruleIdMap.get(drh.getBuildRuleID());
		if (existingHistory == null )
		{
			existingHistory = new WTKeyedHashMap();
			ruleIdMap.put(drh.getBuildRuleID(), existingHistory);
		}
		EPMDocumentMaster m = (EPMDocumentMaster)((EPMDocument)drh.getBuilt()).getMaster();
		WTHashSet builtList = (WTHashSet) existingHistory.get(m);
		if (builtList == null)
		{
			builtList = new WTHashSet();
			existingHistory.put(m, builtList);
		}
		builtList.add(drh.getBuilt());
	}
	// for each BuildRuleId below, get the map with masters, each with all the built
	i = ruleIdMap.entrySet().iterator();
	
	Map.Entry e;
	while(i.hasNext())
	{
		e = (Map.Entry) i.next();
		
		Iterator documentsToRemove;
		WTHashSet allImages = new WTHashSet();
		WTHashSet imagesReferenced = new WTHashSet();
		WTHashSet remainingImages = new WTHashSet();
		
		WTKeyedHashMap h = (WTKeyedHashMap)e.getValue();
		Iterator j = h.wtKeySet().persistableIterator(EPMDocumentMaster.class,true);
		while(j.hasNext())
		{
			EPMDocumentMaster master = (EPMDocumentMaster)j.next();
			WTHashSet multipleImages = ((WTHashSet)h.get(master));
			allImages.addAll(multipleImages);
			// Changes the per-master set in place, so it holds only the images that are not
			// deleted; the emptiness check below depends on this.
			multipleImages.removeAll(deletedImages);
			if (!multipleImages.isEmpty())
				imagesReferenced.addAll(multipleImages);
		}
		boolean validateConflicts = true;
		
		// With no surviving image under this rule, validateConflicts stays true and no error is
		// raised.
		if (!imagesReferenced.isEmpty())
		{
			j = h.wtKeySet().persistableIterator(EPMDocumentMaster.class,true);
			boolean noneIsEmpty = true;
			while(j.hasNext() && noneIsEmpty)
			{
				Object obj = h.get(j.next());
				noneIsEmpty = !((WTHashSet)obj).isEmpty();
			}
			if (!noneIsEmpty)
				validateConflicts = false;
		}
		if (validateConflicts == false)
		{
			remainingImages = new WTHashSet(allImages);
			remainingImages.removeAll(imagesReferenced);
			
			// images2delete gets the names of the surviving images and imagesRemaining those of
			// the deleted ones, filling message "358" in that order.
			List<String> images2delete = new ArrayList<>(imagesReferenced.size());
			documentsToRemove = imagesReferenced.persistableIterator();
			while(documentsToRemove.hasNext())
			{
				images2delete.add(((EPMDocument)documentsToRemove.next()).getDisplayIdentity().toString());
			}
			List<String> imagesRemaining = new ArrayList<>(remainingImages.size());			
			documentsToRemove = remainingImages.persistableIterator();
			while(documentsToRemove.hasNext())
			{
				imagesRemaining.add(((EPMDocument)documentsToRemove.next()).getDisplayIdentity().toString());
			}
			Object[] obj = {images2delete,imagesRemaining};
			
			WTMessage m = new WTMessage(EPMRESOURCE,"358",obj);
			// The error element points at the whole deletedImages set, not only this rule's
			// images.
			errors.add(new EPMErrorElement(deletedImages, m));
		}
	}
	// Errors from all rule ids are thrown together after every rule has been checked.
	if (!errors.isEmpty()) {
		throw new EPMNonOverrideableConflictException(errors);
	}
	
	
	
}
	
	

}
