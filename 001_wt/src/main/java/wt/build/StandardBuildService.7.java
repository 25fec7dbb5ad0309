package wt.build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import wt.epm.build.EPMBuildHistory;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMQueryHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspaceManagerEvent;
import wt.events.KeyedEvent;
import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospector;
import wt.pds.DatabaseInfoUtilities;
import wt.query.ClassAttribute;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.config.ConfigSpec;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServiceEvent;
import wt.vc.wip.Workable;

/**
 * Build service that carries build histories forward to new versions, validates build rules
 * against work-in-progress changes and routes build events to delegates.
 */
public class StandardBuildService extends StandardManager 
				  implements BuildService, Serializable {
	
	private static final	EPMLogger logger = EPMLogger.getLogger( StandardBuildService.class );

    protected void copyHistoryForward( WTCollection sources) throws WTException {
	WTValuedMap parentsMap = WorkInProgressHelper.service.derivedFroms(sources);

	Iterator iter = sources.persistableIterator();
	WTKeyedMap dependsOn2Built = new WTValuedHashMap();
	WTCollection notFiltered = new WTHashSet();
	ObjectVector objectVector = new ObjectVector();
	while(iter.hasNext()){
		BuildTarget source = (BuildTarget)iter.next();
		BuildTarget dependsOn = (BuildTarget)parentsMap.getPersistable(source);
		if(dependsOn != null){
			dependsOn2Built.put(dependsOn, source);

			if(dependsOn instanceof ViewManageable
				&& source instanceof ViewManageable){
				View dependsOnView = ViewHelper.getView((ViewManageable)dependsOn);
				View sourceView = ViewHelper.getView((ViewManageable)source);
				// predecessors in a different view are not copied forward
				if(dependsOnView != null && sourceView != null && (!PersistenceHelper.isEquivalent(dependsOnView, sourceView))){

					continue;

				}
				
				objectVector.addElement(dependsOn);
				notFiltered.add(dependsOn);
				continue;
			}

			objectVector.addElement(dependsOn);
			notFiltered.add(dependsOn);
		}
	}
        if (objectVector.size() > 0){

        Map targetDelegateMap = new BuildDelegateFactory().getBuildTargetDelegateMap((BuildTarget[])notFiltered.toArray(new BuildTarget[0]));
		for(Iterator iterTargetDelegateMap = targetDelegateMap.entrySet().iterator(); iterTargetDelegateMap.hasNext();){
			Map.Entry entryTargetDelegateMap = (Map.Entry)iterTargetDelegateMap.next();
			BuildTargetDelegate btd = (BuildTargetDelegate)entryTargetDelegateMap.getKey();
			Object[] newSource = (Object[])entryTargetDelegateMap.getValue();

			// notFiltered starts with every copied predecessor; whatever a delegate returns from
			// filterBuildTargets is dropped, so the remainder is what the delegates did not filter
			// out.
			notFiltered.removeAll(btd.filterBuildTargets(new WTHashSet(Arrays.asList(newSource))));
		}

		// Only histories of predecessors in the same view, or without views, are expanded and
		// copied; histories of predecessors in another view stay on the predecessor.
		QueryResult result = EPMSrvStructureHelper.service.expand(new QueryResult(objectVector), BuildHistory.class, "builtBy", null, false);
		WTValuedHashMap linkagesToCopy = new WTValuedHashMap();
		WTCollection affectedEntries = new WTHashSet();
        	while (result.hasMoreElements()){
                        BuildHistory buildHist = (BuildHistory) result.nextElement();
			// All expanded histories are copied forward, but only those whose predecessor survived
			// every delegate's filter are collected for role caching and the change notification.
			if (notFiltered.contains(buildHist.getRoleBObject()))
			{
	               		affectedEntries.add(buildHist);
			}
               	       	WTReference oldRef = buildHist.getRoleBObjectRef();
			// Each history's built side is the predecessor, which is a key in dependsOn2Built, so
			// the entry's value gives the new version the copied link will point to.
			Map.Entry targ2del = getEntry((WTValuedHashMap) dependsOn2Built, oldRef);
			WTReference newRef = (WTReference) targ2del.getValue();

               	       	Persistable newBuiltBy = newRef.getObject();
			BuildHistory history = (BuildHistory) PersistenceServerHelper.newCopyLink(buildHist,
							newBuiltBy, "built", null);
			linkagesToCopy.put(buildHist, history);
                }

		if (linkagesToCopy.size() >0){

               	        PersistenceServerHelper.manager.copyLink(linkagesToCopy);
		}

		if (!affectedEntries.isEmpty())
		{
			// Filled by the caching below; the notification is sent only when an entry needs a
			// resync.
			WTKeyedMap resyncNeeded = new WTKeyedHashMap();

			cacheBothSideRolesOnHistories(affectedEntries, resyncNeeded);

			if (!resyncNeeded.isEmpty())
			{
				dispatchBuildServiceEvent("NOTIFY_CHANGE_BUILDRULE",
				resyncNeeded.wtKeySet(), null, resyncNeeded);
			}
		}
                        }

    }

    protected void processWorkInProgressEvent(WorkInProgressServiceEvent wipEvent) throws WTException {
	 BuildServiceUtility.processBuildEvent(wipEvent);
    }

    private void processWorkspaceManagerEvent(EPMWorkspaceManagerEvent wsEvent) throws WTException {
	 BuildServiceUtility.processBuildEvent(wsEvent);
    }

	/**
	 * Scans every entry and compares its key with the reference, so the cost grows with the map
	 * size. If no key matches, the reference is looked up among the values instead.
	 */
	private WTKeyedMap.WTEntry getEntry(WTValuedHashMap aTargetsToDeliverables, WTReference aKey ){
    	Set entrySet = aTargetsToDeliverables.entrySet();
        Iterator iter = entrySet.iterator();
	WTKeyedMap.WTEntry anEntry = null;
     	while (iter.hasNext()){
            anEntry = (WTKeyedMap.WTEntry) iter.next();
            if (aKey.equals(anEntry.getKey())){
                return anEntry;
            }
        }
		
	// no entry keyed by the reference, look it up by value instead
	return (WTKeyedMap.WTEntry) BuildServiceUtility.getEntryByValue(aTargetsToDeliverables, aKey);
    }


    private void validateBuildability(WorkInProgressServiceEvent wipEvent) throws WTException {
		WTValuedMap wipMap = wipEvent.getTargetMap();

		WTCollection objects = (WTCollection) ((WTValuedHashMap) wipMap).values();

		WTKeyedMap targetsToDeliverables = BuildServiceUtility.getReferenceMap(wipMap);

		// the created object versions are BuildTarget
		outer:
		{
			WTCollection targets = objects.subCollection(BuildTarget.class);

			if (targets.size() == 0)
				break outer;

			ObjectVector brules = new ObjectVector();

			// Rules are matched by branch id, so a rule on any iteration of a target's branch is
			// found.
			long branchIds[] = EPMQueryHelper.extractBranchIds(targets);

			Collection subTypes = DatabaseInfoUtilities.getValidSubClassInfos(BuildRule.class);
			Iterator iter = subTypes.iterator();
			while (iter.hasNext()) {
				ClassInfo classInfo = (ClassInfo) iter.next();
				Class validBuildRuleClass = classInfo.getBusinessClass();

				Class buildRuleSources = WTIntrospector.getLinkInfo(validBuildRuleClass).getRole("buildSource").getValidClass();

				QuerySpec qs = new QuerySpec();

				int brulesIndex = qs.appendClassList(validBuildRuleClass, true);
				int bsourcesIndex = qs.appendClassList(buildRuleSources, true);

				// The join keeps one row per rule paired with the latest iteration of its source,
				// so each row is an Object[] of rule then source.
				qs.appendWhere(new SearchCondition(validBuildRuleClass, "roleBObjectRef.key.branchId", branchIds), brulesIndex);
				qs.appendAnd();

				qs.appendWhere(new SearchCondition(new ClassAttribute(validBuildRuleClass, "roleAObjectRef.key.branchId"), "=",
								new ClassAttribute(buildRuleSources, "iterationInfo.branchId")), brulesIndex, bsourcesIndex);

				qs.appendAnd();

				qs.appendWhere(new SearchCondition(buildRuleSources, "iterationInfo.latest", "TRUE"), bsourcesIndex);

				QueryResult qr = PersistenceServerHelper.manager.query(qs);

				if (qr.size() > 0) {
					ObjectVector newElements = qr.getObjectVectorIfc();

					brules.append(newElements);
				}
			} // while (iter.hasNext())

			if (brules.size() == 0)
				break outer;

			QueryResult qr = new QueryResult(brules);
			ArrayList errorElements = new ArrayList();
			while (qr.hasMoreElements()) {
				Object[] entries = (Object[]) qr.nextElement();

				BuildRule rule = (BuildRule) entries[0];

				BuildSource affectedVersion = (BuildSource) entries[1];

				Map.Entry future2builtEntry = BuildServiceUtility.getEntryByValue(targetsToDeliverables, rule.getRoleBObjectRef());

				WTReference futureVersionRef = (WTReference) future2builtEntry.getValue();

				Workable future = (Workable) futureVersionRef.getObject();

				WTReference builtRef = (WTReference) future2builtEntry.getKey();

				Workable built = (Workable) builtRef.getObject();

				boolean isFutureV = (future instanceof BuildTarget);

				if (!isFutureV)
					continue;

				// A conflict is only possible when the built object lies outside a personal
				// cabinet and its source lies inside one.
				boolean hasModel = !FolderHelper.inPersonalCabinet((CabinetBased) built);

				if (hasModel && (FolderHelper.inPersonalCabinet((CabinetBased) affectedVersion))) {
					boolean isWorkingCopy = WorkInProgressHelper.isWorkingCopy((Workable) affectedVersion);
					if (!isWorkingCopy) {

						Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

						WTSet newHashSet = new WTHashSet();
						newHashSet.add(future);

						errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource", "25", objs)));

					} else {
						// prevent modification of already built model if buildHistory exists
						Workable originalSource = WorkInProgressHelper.service.originalCopyOf((Workable) affectedVersion);
						boolean oCopyIsInPersonalCabinet = FolderHelper.inPersonalCabinet((CabinetBased) originalSource);

						if (oCopyIsInPersonalCabinet) {

							Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

							WTSet newHashSet = new WTHashSet();
							newHashSet.add(future);

							errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource", "25", objs)));

						} else { 
							QueryResult hasBuildHistory = PersistenceHelper.manager.find(EPMBuildHistory.class, (BuildSource) affectedVersion, "builtBy", future);
							if (hasBuildHistory.size() > 0) {
								Object[] objs = new Object[] { ((WTObject) future).getDisplayIdentity(), ((WTObject) affectedVersion).getDisplayIdentity() };

								WTSet newHashSet = new WTHashSet();
								newHashSet.add(future);

								errorElements.add(new EPMErrorElement(newHashSet, new WTMessage("wt.epm.util.EPMResource",
										"26", objs)));

							}
						}
					}

				}

			}

			if (!errorElements.isEmpty()) {
				throw new EPMNonOverrideableConflictException(errorElements, new WTMessage("wt.epm.util.EPMResource", "158", null));
			}

		} //outer
    }

    private void processBuildHistories(WTCollection buildHistories) throws WTException {
		// No validation happens while a build is running.
		if(isBuildInProgress()){
			return;
		}
		WTKeyedHashMap targetsToBuildHistories = new WTKeyedHashMap();

		// Groups histories by the target they built, so each delegate receives the histories of
		// exactly the targets assigned to it.
		for (Iterator targetItr = buildHistories.persistableIterator(); targetItr.hasNext();) {
			BuildHistory history = (BuildHistory)targetItr.next();
			BuildTarget target = history.getBuilt();
			WTHashSet setOfHistories = (WTHashSet)targetsToBuildHistories.get(target);
			
			if (setOfHistories == null) {
				setOfHistories = new WTHashSet();
				targetsToBuildHistories.put(target, setOfHistories);
			}
			
			setOfHistories.add(history);	
		}

		BuildDelegateFactory factory = new BuildDelegateFactory();
		Map delegateMap = factory.getBuildHistoryDelegateMap((BuildTarget[])targetsToBuildHistories.wtKeySet().toArray(new BuildTarget[0]));
		for (Iterator it = delegateMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			BuildHistoryDelegate bdel = (BuildHistoryDelegate)entry.getKey();
			Object[] targets = (Object[])entry.getValue();

			if (targets != null && targets.length > 0) {
				WTSet histories = new WTHashSet(); 

				// A target with no grouped histories is skipped instead of adding null.
				for (int i = 0; i < targets.length; ++i) {
					WTSet buildHistories2 = (WTSet)targetsToBuildHistories.get(targets[i]);
					if (buildHistories2 != null) {
						histories.addAll(buildHistories2);
					}
				}
				bdel.validateBuildSourceForBuildHistory(histories);
			}
		}
		return;
	}

    private void processBuildRuleEvents(WTCollection rule, KeyedEvent buildRuleEvent) throws WTException {
	// A null or empty collection reaches no delegate.
	if (rule == null || rule.size() == 0)
	    return;

	 BuildRule[] rules = (BuildRule[]) rule.toArray(new BuildRule[rule.size()]);

	 BuildDelegateFactory factory = new BuildDelegateFactory();
	 Map delegateMap = factory.getBuildRuleEventDelegateMap(rules, buildRuleEvent);
	 for (Iterator it = delegateMap.entrySet().iterator(); it.hasNext();) {
		Map.Entry entry = (Map.Entry)it.next();
		BuildRuleEventDelegate bdel = (BuildRuleEventDelegate)entry.getKey();
		Object[] objects = (Object[])entry.getValue();

		 // Each delegate gets a typed BuildRule array holding only the rules mapped to it.
		 BuildRule[] newRules = new BuildRule[objects.length];
		 for (int i = 0; i < objects.length; i++) {
			newRules[i] = (BuildRule) objects[i];
		 }

		bdel.processEvent(newRules, buildRuleEvent);
	 } //for
     }

    private void removeBuildHistories(WTCollection buildedObjects, WTKeyedMap actualObjects) throws WTException {
        if (logger.isTraceEnabled()){
			logger.trace("Entering removeBuildHistories with targets = "+buildedObjects);
		}

		// Collects the builtBy links of the given targets rather than the objects on their other
		// side.
		WTSet xbuildHistories = (WTSet)EPMSrvStructureHelper.service.expand(buildedObjects, BuildHistory.class, "builtBy",
			null, new NavigateCollectors.Links(new WTHashSet()));

        if(logger.isDebugEnabled()){
			logger.debug("removing buildHistories = "+xbuildHistories);
		}

		//Cache external roles of buildHistories before removing them
		if (actualObjects != null)
			cacheBothSideRolesOnHistories(xbuildHistories, actualObjects);

        PersistenceServerHelper.manager.remove(xbuildHistories);
	
		if (logger.isTraceEnabled()){
			logger.trace("leaving removeBuildHistories");
		}
	}


    protected WTCollection build( WTCollection targets,
                                  ConfigSpec configSpec,
                                  WTKeyedMap ruleEvents) throws WTException {

        // Forwards with null as the second argument.
        return build(targets, null, configSpec, ruleEvents);
    }

}
