package wt.epm.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wt.build.BuildHelper;
import wt.build.BuildHistory;
import wt.build.BuildRule;
import wt.build.BuildServiceUtility;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.build.NoRulesToBuildException;
import wt.eff.Eff;
import wt.eff.EffHelper;
import wt.eff.EffManagedVersion;
import wt.epm.EPMDocConfigSpec;
import wt.epm.EPMDocument;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMBuildRuleAssociationLink;
import wt.epm.build.EPMBuildServiceUtility;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.build.EPMDerivedRepRuleSequence;
import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainer;
import wt.epm.modelitems.ModelItemHelper;
import wt.epm.structure.EPMDescribeLink;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.structure.StructureServiceUtility;
import wt.epm.upload.EPMUploadConflictsRB;
import wt.epm.util.EPMConfigSpecFilter;
import wt.epm.util.EPMEffectivityBuildRuleConflictException;
import wt.epm.util.EPMException;
import wt.epm.util.EPMFilters;
import wt.epm.util.EPMHelper;
import wt.epm.util.EPMOwnershipHelper;
import wt.epm.util.LinkUtilities;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.CopyAsStoredHelper;
import wt.epm.workspaces.EPMAsStoredHelper;
import wt.fc.Persistable;
import wt.fc.PersistenceServerHelper;
import wt.fc.SequencePool;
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
import wt.folder.Folder;
import wt.folder.FolderEntry;
import wt.folder.FolderHelper;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ownership.Ownable;
import wt.ownership.OwnershipHelper;
import wt.part.WTPart;
import wt.pom.Transaction;
import wt.preference.PreferenceHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.sandbox.SandboxConfigSpec;
import wt.sandbox.SandboxHelper;
import wt.sandbox.SandboxServiceAbandonedEvent;
import wt.sandbox.SandboxServiceCheckinEvent;
import wt.series.Series;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessageCollection;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;
import wt.vc.Mastered;
import wt.vc.OneOffVersioned;
import wt.vc.VersionControlException;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.WorkInProgressServerHelper;
import wt.vc.wip.Workable;

public class EventServiceManagerUtility {

	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
	private static final String PREFERENCE_CLIENT = "WINDCHILL";
	private static final String CARRY_FORWARD_CONTENT_ASSOCIATION = "revise.cad.only.carry.forward.content.association";

	private static SequencePool epmDerivedRepRuleIDPool = null;

	static{
		try {
			// Any failure while creating the sequence pool or the logger is wrapped in
			// ExceptionInInitializerError, so the class fails to load instead of running with a
			// null pool.
			epmDerivedRepRuleIDPool = new SequencePool(EPMDerivedRepRuleSequence.class);
			logger = EPMLogger.getLogger(EventServiceManagerUtility.class);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

 	/**
 	 * The static block above assigns this final field by its simple name, which Java allows before
 	 * the textual declaration.
 	 */
 	private static final EPMLogger logger;
	
	/**
	 * processes a NEW_VERSION event
	 * @throws WTException wtex
	 * @throws WTPropertyVetoException wtex
	 * @param collection - versions passed on NEW_VERSION event
	 **/
	protected static void processNewVersionEvent(WTCollection collection) throws WTException, WTPropertyVetoException {
		// don't do anything if a sandbox checkout or checkin is in progress
		if (EPMEventServiceHelper.isSandboxCheckoutInProgress() || EPMEventServiceHelper.isSandboxCheckinInProgress()) {
			return;
		}
			
		// filter out working copies from BuildSources
		WTHashSet buildSources = new WTHashSet();
		// Working copies are excluded so that only checked-in new versions drive the derived-from
		// lookup.
		Iterator iter = collection.subCollection(BuildSource.class, true).persistableIterator();
		while (iter.hasNext()) {
			BuildSource bSrc = (BuildSource) iter.next();
			if (bSrc instanceof Workable) {
				if (WorkInProgressHelper.isWorkingCopy((Workable) bSrc)) {
					continue;
				}
			}
			buildSources.add(bSrc);
		}
		
		WTValuedMap derivedFromSources = new WTValuedHashMap();
		WTValuedMap derivedFromModelItems = new WTValuedHashMap();
		
		//populate ModelItemMap and DerivedFromSourcesMap
		getDerivedFroms(buildSources, derivedFromModelItems, derivedFromSources);
		
		// map of original build sources to their newly revised copies
		WTValuedHashMap markerLinks = new WTValuedHashMap(derivedFromSources.size() + 1, 2);
		
		// This copies derivedFromSources into a WTValuedHashMap, the type processForBuildRules
		// needs for its excluded sources, with the original as key and the new version as value.
		Iterator builtSrcIter = derivedFromSources.wtKeySet().persistableIterator();
		while (builtSrcIter.hasNext()) {
			EPMDocument original = (EPMDocument) builtSrcIter.next();
			EPMDocument newlyCreated = (EPMDocument) derivedFromSources.getPersistable(original);
			markerLinks.put(original, newlyCreated);
		}
		
		WTCollection targets = collection.subCollection(BuildTarget.class, true);
		//now pass my processForBuildRules method
		WTKeyedHashMap targetHM = (WTKeyedHashMap) processForBuildRules(targets, markerLinks);
		
		// An empty map means no rules need carrying over to the new targets. Folder validation and
		// rule and history copying are then skipped.
		if (!targetHM.isEmpty()) {
			validateReviseFolders(targetHM, derivedFromSources);
			WTValuedHashMap linksMap = new WTValuedHashMap();
			// iterate through the map and copy the links for the build rule based on
			// the values passed in
			BuildTarget buildTrgt = null;
			Iterator targetIter = targetHM.wtKeySet().persistableIterator();
			while (targetIter.hasNext()) {
				buildTrgt = (BuildTarget) targetIter.next();
				Iterator buildRuleIter = ((WTList) targetHM.get(buildTrgt)).persistableIterator();
				while (buildRuleIter.hasNext()) {
					final BuildRule buildRule = (BuildRule) buildRuleIter.next();
					final BuildSource buildSrc = buildRule.getBuildSource();
					if (markerLinks.containsKey(buildSrc)) {
						// If this rule's source was revised in the same event, the copy is also
						// given the revised source document. Otherwise only the target moves to
						// the new version.
						linksMap.put(buildRule, PersistenceServerHelper.newCopyLink(buildRule, (EPMDocument) markerLinks.getPersistable(buildSrc), "buildSource", buildTrgt));
					} else {
						linksMap.put(buildRule, PersistenceServerHelper.newCopyLink(buildRule, buildTrgt, "buildTarget", null));
					}
				}

			}
			
			//now refresh the linkMap so that we can set the build rule roles on the attribute objects
			WTKeyedMap roleCache = new WTKeyedHashMap();
			EPMBuildServiceUtility.cacheRolesFromBinaryLinks(linksMap.wtKeySet(), roleCache);
			if (!roleCache.isEmpty()) {
				//now pass the build rule roles to the buildrule manager
				EPMBuildServiceUtility.dispatchBuildServiceEvent("NOTIFY_CHANGE_BUILDRULE", roleCache.wtKeySet(), null, roleCache);
			}
			
			// copy the EPMBuildHistory links
			WTHashSet linksToUpdate = new WTHashSet();
			// This is an alias, not a copy. putAll adds the original-to-new document pairs into
			// derivedFromModelItems itself. A history built by an original model item or an
			// original document is then re-pointed to its new version.
			final WTValuedMap combinedMap = derivedFromModelItems; //Use Map to know if value already exists.
			combinedMap.putAll(derivedFromSources);

			final WTKeyedMap histMap = getBuildHistories(targetHM.wtKeySet());
			Iterator historyIter = null;
			//Iterate targets
			Iterator targetItr = histMap.wtKeySet().persistableIterator();
			while (targetItr.hasNext()) {
				historyIter = ((WTHashSet) histMap.get((BuildTarget) targetItr.next())).persistableIterator();
				//Iterate history set
				while (historyIter.hasNext()) {
					BuildHistory buildHistory = (BuildHistory) historyIter.next();
					final BuildSource historyBuiltBy = buildHistory.getBuiltBy();
					if(combinedMap.containsKey(historyBuiltBy)){
						//Is builtBy a "derivedFrom" or orginal modelItem; if so update.
						buildHistory.setBuiltBy((BuildSource)combinedMap.getPersistable(historyBuiltBy));
					}
					// Every history is queued for update, even one whose builtBy did not change,
					// because derived rep histories also get their rule ID rewritten below.
					linksToUpdate.add(buildHistory);
				}
			}
			HashMap mapping = new HashMap();

			// we're duplicating the Build Rules so we have to put new ID's on the new rules.
			Iterator targetsIter = linksMap.wtValues().subCollection(EPMDerivedRepRule.class, true).persistableIterator();
			while (targetsIter.hasNext()) {
				Long oldID = (Long) ((EPMDerivedRepRule) targetsIter.next()).getUniqueID();
				// Every copied rule with the same old unique ID gets one new ID from the sequence
				// pool, so copies that shared an ID before still share one afterwards. Each old ID
				// draws only one value from the pool.
				if (mapping.get(oldID) == null) {
					mapping.put(oldID, epmDerivedRepRuleIDPool.next());
				}
			}
			// The IDs are rewritten on the unsaved copies before copyLink runs, so the persisted
			// copies never carry the original rules' IDs.
			targetsIter = linksMap.wtValues().subCollection(EPMDerivedRepRule.class, true).persistableIterator();
			while (targetsIter.hasNext()) {
				EPMDerivedRepRule newObj = (EPMDerivedRepRule) targetsIter.next();
				newObj.setUniqueID((Long) mapping.get(newObj.getUniqueID()));
			}
			targetsIter = linksToUpdate.subCollection(EPMDerivedRepHistory.class, true).persistableIterator();
			while (targetsIter.hasNext()) {
				EPMDerivedRepHistory newObj = (EPMDerivedRepHistory) targetsIter.next();
				// Each history whose old build rule ID was remapped is given the new ID. This keeps
				// it tied to the copied rule rather than the original one. It only works because
				// the mapping above is complete before this loop.
				final Long newRuleID = (Long) mapping.get(newObj.getBuildRuleID());
				if (newRuleID != null) {
					newObj.setBuildRuleID(newRuleID);
				}
			}

			if (linksMap.size() > 0) {
				PersistenceServerHelper.manager.copyLink(linksMap);
			}

			if (linksToUpdate.size() > 0) {
				PersistenceServerHelper.manager.update(linksToUpdate);
			}

		}
		
		// determine if any of these targets are referenced with a CAD derived rep Relationship
		processForDerivedRepRules(targets.subCollection(EPMDocument.class, true));
		if(derivedFromSources.size()>0){
			CopyAsStoredHelper.createAsStored(derivedFromSources);
			// The collection is re-read after createAsStored, so the parts examined below come
			// from the refreshed objects.
			collection = CollectionsHelper.manager.refresh(collection);
		}

		// for each passed in part that is not a working copy
		WTHashSet revisedWTParts = new WTHashSet();
		iter = collection.subCollection(WTPart.class, true).persistableIterator();
		while (iter.hasNext()) {
			final WTPart part = (WTPart) iter.next();
			if (!(WorkInProgressHelper.isWorkingCopy(part))) {
				revisedWTParts.add(part);
			}
		}

		// Describe links are copied forward before build rules. Both steps run only when an
		// original EPMDocument was revised.
		if(derivedFromSources.wtKeySet().containsInstance(EPMDocument.class)) {
			copyForwardEPMDescribeLinks(derivedFromSources, revisedWTParts);
		}
		
		if(derivedFromSources.wtKeySet().containsInstance(EPMDocument.class)) {
			copyForwardEPMBuildRule(derivedFromSources, revisedWTParts);
		}
	}

	/**
	 * copies forward the CAD representation build rules of ECAD documents to their new versions
	 * @param derivedFromSources - map of derived from to revised objects
	 * @param revisedWTParts - WTParts that were just revised
	 * @throws WTException wtex
	 **/
	private static void copyForwardEPMBuildRule(WTValuedMap derivedFromSources, WTCollection revisedWTParts) throws WTException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering copyForwardEPMBuildRule with derivedFromSources = " + derivedFromSources);
		}

		WTValuedMap derivedFromParts = new WTValuedHashMap();
		// previous versions of the revised parts; rules targeting them are not copied here
		getDerivedFroms(revisedWTParts, null, derivedFromParts);

		// return data we get from the expansion
		WTKeyedMap allEPMBuildRulesByDerivedFromSource;
		
		// map we use to create the new CopyLinks
		WTValuedHashMap rulesToCopyMap = new WTValuedHashMap();
		WTValuedMap sourceMap = new WTValuedHashMap();
		// build rules grouped by their target part, used to validate the folders
		WTKeyedHashMap allEPMBuildRulesByWTPart = new WTKeyedHashMap();

		// gather up the ECAD EPMDocuments that got passed in on the new version event
		WTHashSet derivedFromSourceSet = new WTHashSet();
		if (derivedFromSources.wtKeySet().containsInstance(EPMDocument.class)) {
			Iterator objItr = derivedFromSources.wtKeySet().subCollection(EPMDocument.class, true).persistableIterator();
			while (objItr.hasNext()) {
				EPMDocument epm = (EPMDocument) objItr.next();

				if ((EPMBuildServiceUtility.isECADAuthoringApp(epm.getAuthoringApplication()))) {
					derivedFromSourceSet.add(epm);
				}
			}
		}
		
		allEPMBuildRulesByDerivedFromSource = (WTKeyedMap)EPMSrvStructureHelper.service.expand(derivedFromSourceSet, EPMBuildRule.class, "buildTarget", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(derivedFromSourceSet.size()+1, 2), false));
		
		// inflate the values in our map so that the build rules have their roles set
		LinkUtilities.inflateRoleObjects(allEPMBuildRulesByDerivedFromSource.wtKeySet(), EPMBuildRule.class, "roleAObject", derivedFromSourceSet);

		// gather up the things we need to create the new EPMBuildRules
		Iterator ruleTargetIter = allEPMBuildRulesByDerivedFromSource.wtKeySet().persistableIterator();
		while (ruleTargetIter.hasNext()) {
			EPMDocument buildSrc = (EPMDocument) ruleTargetIter.next();

			Iterator buildRuleIter = ((WTCollection) allEPMBuildRulesByDerivedFromSource.get(buildSrc)).persistableIterator();
			while (buildRuleIter.hasNext()) {
				EPMBuildRule cadDerivedOnlyBuildRuleToCopy = (EPMBuildRule) buildRuleIter.next();
				
				// This cast assumes every build rule of an ECAD document targets a WTPart.
				WTPart builtTarget = (WTPart)cadDerivedOnlyBuildRuleToCopy.getBuildTarget();
				
				// copy only CAD representation rules that target a model item
				// and whose target part is not being revised as well
				if(!derivedFromParts.containsKey(builtTarget)){

					if (cadDerivedOnlyBuildRuleToCopy.isCadRepresentationRole()) { // is a CAD derived only rep rule
						if (!cadDerivedOnlyBuildRuleToCopy.isBuildAttributesRole() && !cadDerivedOnlyBuildRuleToCopy.isBuildStructureRole()) {
							// Only rules that name a model item master with a persisted key are
							// copied.
							if(cadDerivedOnlyBuildRuleToCopy.getModelItemMasterReference() != null && cadDerivedOnlyBuildRuleToCopy.getModelItemMasterReference().getKey() != null){
								final EPMDocument docFromPartSource = (EPMDocument) derivedFromSources.getPersistable(buildSrc);
								rulesToCopyMap.put(cadDerivedOnlyBuildRuleToCopy, PersistenceServerHelper.newCopyLink(cadDerivedOnlyBuildRuleToCopy, docFromPartSource, "buildSource", null));
								sourceMap.put(buildSrc, docFromPartSource);

								// populate the map with the parts we want to validate folders on later
								WTList partToBuildRule = (WTList)allEPMBuildRulesByWTPart.get(builtTarget);
								if(partToBuildRule == null){
								  	partToBuildRule = new WTArrayList();
								}
								partToBuildRule.add(cadDerivedOnlyBuildRuleToCopy);
								// put the list of build rules associated with
								// the wtpart
								allEPMBuildRulesByWTPart.put(builtTarget,
										partToBuildRule);
							}

						}


					}
				}
			}

		}		
		
	
		// Folder validation runs before any copy, so a folder conflict leaves no rules copied.
		validateReviseFolders(allEPMBuildRulesByWTPart, sourceMap);

		
		if (rulesToCopyMap.size() > 0) {
			WTValuedHashMap copiedLinks = (WTValuedHashMap) PersistenceServerHelper.manager.copyLink(rulesToCopyMap);
			
			if (logger.isDebugEnabled()) {
				logger.debug("copiedLinks = " + copiedLinks);
			}
		}

	}

	/**
	 * will copyforward the EPMDescribeLinks of the latest part revisions to the
	 * new versions of the derived from sources
	 * @param derivedFromSources - map of derived from to revised objects
	 * @param revisedWTParts - WTParts that were just revised
	 * @throws WTException wtex
	 **/
	private static void copyForwardEPMDescribeLinks(WTValuedMap derivedFromSources, WTCollection revisedWTParts) throws WTException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering copyForwardEPMDescribeLinks with derivedFromSources = " + derivedFromSources + " revisedWTParts = " + revisedWTParts);
		}

		// compute all of the EPMDocuments whose content associations should be carried forward
		WTHashSet contentLinkToCopyforward = new WTHashSet();
		Iterator objItr = derivedFromSources.wtKeySet().subCollection(EPMDocument.class).persistableIterator();
		while (objItr.hasNext()) {
			EPMDocument buildSource = (EPMDocument) objItr.next();
			EPMDocument docFromPartSource = (EPMDocument)derivedFromSources.getPersistable(buildSource);

			// skip working copies
			if (docFromPartSource instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) docFromPartSource)) {
				continue;
			}
			
			OrgContainer org = WTContainerHelper.service.getOrgContainer(buildSource);
			// The preference is read per organization container of the original document, so
			// documents from different organizations can differ.
			Boolean createPart = (Boolean) PreferenceHelper.service.getValue(CARRY_FORWARD_CONTENT_ASSOCIATION, PREFERENCE_CLIENT, org);
			if(true == createPart.booleanValue()){
				contentLinkToCopyforward.add(buildSource);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("contentLinkToCopyforward = " + contentLinkToCopyforward);
		}

		// access enforcement is turned off once for the whole batch
		if(!contentLinkToCopyforward.isEmpty()){
			// Access enforcement is turned off once for the whole batch. The finally block
			// restores the previous value even if the copy fails.
			boolean isAccessEnforced = SessionServerHelper.manager.setAccessEnforced(false);
			try {
				WTHashSet revisedPartsMasters = new WTHashSet();
				// go from WTPart to WTPartMaster as we need to create a query to find
				// the associated EPMDescribeLinks
				Iterator wtPartIter = revisedWTParts.persistableIterator();
				while(wtPartIter.hasNext()){
					revisedPartsMasters.add(((WTPart) wtPartIter.next()).getMaster());
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("revisedPartsMasters = " + revisedPartsMasters);
				}
				
				// restrict the expansion to the latest iterations of the revised parts' masters
				final QuerySpec qs = new QuerySpec(WTPart.class);
				qs.appendWhere(VersionControlHelper.getSearchCondition(WTPart.class, true));
				// With no revised parts, the master restriction is left out and only the
				// latest-iteration condition applies.
				if(!revisedPartsMasters.isEmpty()){
					qs.appendAnd();
					qs.appendWhere(new SearchCondition(WTPart.class, "masterReference.key.id", revisedPartsMasters.toIdArray(), true));
				}
				
				// expand from the EPM Documents to return the EPMDoc and the WTPart
				WTKeyedMap allEPMDescribeLinks = (WTKeyedMap)EPMSrvStructureHelper.service.expand(contentLinkToCopyforward, EPMDescribeLink.class, "describes", qs, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false));
				
	
				WTHashSet maxIndRevisedParts = new WTHashSet();
				WTHashSet oneOffParts = new WTHashSet();					
				
				//loop through to map the parts to their links.
				WTKeyedMap part2Link = new WTKeyedHashMap();
				Iterator epmDocs = allEPMDescribeLinks.wtKeySet().referenceIterator();
				while(epmDocs.hasNext()){
					 //Get Links for each Part 
					Iterator links = ((WTCollection)allEPMDescribeLinks.get((WTReference)epmDocs.next()))
														.persistableIterator();
					while(links.hasNext()){
						EPMDescribeLink link = (EPMDescribeLink)links.next();
						WTPart wtOtherPart = (WTPart)link.getDescribes();
						WTCollection linksCol = (WTCollection)part2Link.get(wtOtherPart);
						if(linksCol==null)
							linksCol = new WTArrayList();
						linksCol.add(link);
						part2Link.put(wtOtherPart, linksCol);
						if(VersionControlHelper.isAOneOff(wtOtherPart))oneOffParts.add(wtOtherPart);
						else maxIndRevisedParts.add(wtOtherPart);
					}
				}
				
				if(logger.isDebugEnabled()){
					logger.debug("associatedParts = "+maxIndRevisedParts);
					logger.debug("part2Links = " + part2Link);
					logger.debug("oneOffVersions = " + oneOffParts);
				}

				WTSet allLatestRevisedParts = new WTHashSet();				
				// The returned map holds a Boolean per part. Only parts flagged true, the latest
				// revisions, have their describe links copied forward.
				WTKeyedMap latestRevisedParts = VersionControlHelper.service.checkLatestRevisions(maxIndRevisedParts, true); //Checks only max iterations of things passed in
				WTValuedHashMap copyMap = new WTValuedHashMap();
				//for checking the links on non-working objects in the checked out one offs
				WTValuedMap linkTargetsMasterMap = new WTValuedHashMap();
				WTKeyedHashMap linkTargetsViewMap = new WTKeyedHashMap();
				
				Iterator highestParts = latestRevisedParts.wtKeySet().persistableIterator();
				while(highestParts.hasNext()){
					WTPart highestModIterPart = (WTPart)highestParts.next();
					if(((Boolean)latestRevisedParts.get(highestModIterPart)).booleanValue()){
						//add part to all latest revisions
						allLatestRevisedParts.add(highestModIterPart);

						// Fill in non-working copy data
						final ViewReference viewRef = highestModIterPart.getView();
						if (viewRef == null) {
							linkTargetsMasterMap.put(highestModIterPart.getMasterReference(), highestModIterPart);
						} else {
							WTValuedMap viewMap = (WTValuedMap)linkTargetsViewMap.get(highestModIterPart.getMasterReference());
							if (viewMap == null) {
								viewMap = new WTValuedHashMap();
								linkTargetsViewMap.put(highestModIterPart.getMasterReference(), viewMap);
							} 
							viewMap.put(viewRef, highestModIterPart);
						}
						
						// Add the new Link
						WTCollection col = (WTCollection)part2Link.get(highestModIterPart);
						Iterator links = col.persistableIterator();
						while(links.hasNext()){
							EPMDescribeLink link = (EPMDescribeLink) links.next();
							// The link's role B is the original document. derivedFromSources,
							// keyed by the original, gives the new version that the copied link
							// should describe.
							EPMDocument docToCopyTo = (EPMDocument)derivedFromSources.getPersistable(link.getRoleBObjectRef());
							copyMap.put(link, PersistenceServerHelper.newCopyLink(link, docToCopyTo, "describedBy", null));
							if(logger.isDebugEnabled()){
								logger.debug("copying link between doc = " + docToCopyTo + " and part "+ highestModIterPart);
							}
						}					
					}
					
				}
				
				if(logger.isDebugEnabled()){
					logger.debug("latestRevisions = " + allLatestRevisedParts);
					logger.debug("copyLinkMap = " + copyMap);
				}
				
				//Fill in copyMap with one-offs of the latest revisions
				if(!oneOffParts.isEmpty()){
					Iterator oneOffit = oneOffParts.persistableIterator();
					while(oneOffit.hasNext()){
						WTPart onePart = (WTPart)oneOffit.next();
						// A one-off is skipped unless the sandbox does not apply to it or it is a
						// sandbox working copy.
						if (!SandboxHelper.isObjectNotApplicable(onePart)
								&& !SandboxHelper.isSandboxWorkingCopyNoDBHack(onePart)) {
							continue;
						}
						
						final ViewReference viewRef = onePart.getView();
						
						WTPart matchingPart = null;
						// A one-off is matched to a latest revision by master alone when it has no
						// view. Otherwise it is matched by both master and view.
						if(viewRef == null){
							matchingPart = (WTPart)linkTargetsMasterMap.getPersistable(onePart.getMasterReference());
						} else {
							WTValuedMap viewMap = (WTValuedMap)linkTargetsViewMap.get(onePart.getMasterReference());
							if (viewMap != null) {
								matchingPart = (WTPart)viewMap.getPersistable(viewRef);
							} 
						}
						
						// Don't need to continue processing if we don't have a matching Part
						if (matchingPart == null) {
							continue;
						}

						if(isOneOffOfSuppliedRevision(matchingPart, onePart)){
							WTCollection col = (WTCollection)part2Link.get(onePart);
							if(col!=null){
								Iterator links = col.persistableIterator();
								while(links.hasNext()){
									EPMDescribeLink link = (EPMDescribeLink) links.next();
									EPMDocument docToCopyTo = (EPMDocument)derivedFromSources.getPersistable(link.getRoleBObjectRef());
									copyMap.put(link, PersistenceServerHelper.newCopyLink(link, docToCopyTo, "describedBy", null));
									if(logger.isDebugEnabled()){
										logger.debug("copying link between doc = " + docToCopyTo + " and part "+ onePart);
									}									
								}
							} // Else nothing to link.
						}
					}
					if(logger.isDebugEnabled()){
						logger.debug("copyLinkMap after oneOff processing = " + copyMap);
					}
				}
								
				if (copyMap.size() > 0) {
					PersistenceServerHelper.manager.copyLink(copyMap);
				}
			} finally {
				SessionServerHelper.manager.setAccessEnforced(isAccessEnforced);
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Leaving copyForwardEPMDescribeLinks ");
		}
	}

	/** 
	 * Helper function to determine if the oldPart is a one-off of the revision
	 * given by newPart.
	 * @param newPart The latest revision of this WTPart
	 * @param oldPart The one-off version of this WTPart
	 * @throws VersionControlException
	 * @return true if the oldPart is a one-off in the same series and view variation as newPart
	 */
	private static boolean isOneOffOfSuppliedRevision(Versioned newPart, Versioned oldPart) throws VersionControlException {
		Mastered mstrNew = newPart.getMaster();
		Mastered mstrOld = oldPart.getMaster();
		
		//First, determine if this if masters match (Expect this will be the case)
		if((mstrNew != null)&&(mstrOld != null)&&(mstrNew.equals(mstrOld))){
		    
			// Second, determine that the newPart is not a one-off
			if(VersionControlHelper.isAOneOff((OneOffVersioned)newPart))return false;

			// Third, determine that the oldPart is a one-off
			if(!VersionControlHelper.isAOneOff((OneOffVersioned)oldPart))return false;
			
			//Fourth, determine that if both are view managed, then they are the same view.
			if ((newPart instanceof ViewManageable) && (oldPart instanceof ViewManageable)) {
				// View variations are compared only when both objects are view managed. Otherwise
				// this check is passed.
				if (ViewHelper.areViewVariationsDifferent((ViewManageable) newPart, (ViewManageable) oldPart)) {
					return false;
				}
			}
			
			//lastly, compare the version series
			Series newSeries = newPart.getVersionIdentifier().getSeries();
			Series oldSeries = oldPart.getVersionIdentifier().getSeries();
			// If either version identifier has no series, the result is false.
			if(newSeries!=null && oldSeries!=null){
				return newSeries.equals(oldSeries);
			}
		}

		return false;
	}

	/**
	 * determine working copy status of objects passed in - performance
	 * enhancement
	 * @param targets - objects that may or may not be working copies
	 * @param excludedSources - map of objects with EPMBuildRules that are items that
	 * should not be checked out
	 * @throws WTException wtex
	 * @return the keymap of objects and their build rules
	 */
	private static WTKeyedMap processForBuildRules(final WTCollection targets, final WTValuedHashMap excludedSources) throws WTException {

		// skip working copies among the passed in targets
		final WTHashSet targetsToDereference = new WTHashSet();
		final Iterator targetIter = targets.persistableIterator();
		while (targetIter.hasNext()) {
			final BuildTarget target = (BuildTarget) targetIter.next();
			if (target instanceof Workable) {
				if (WorkInProgressHelper.isWorkingCopy((Workable) target)) {
					continue;
				}
			}
			targetsToDereference.add(target);
		}

		final WTValuedMap derivedFromMap = WorkInProgressHelper.service.derivedFroms(targetsToDereference);

		// original targets are only kept where the view variations match
		final WTValuedHashMap derefToOrig = new WTValuedHashMap();
		final WTCollection originalTargets = new WTHashSet();

		final Iterator targetIter1 = targets.persistableIterator();
		while (targetIter1.hasNext()) {
			final BuildTarget target = (BuildTarget) targetIter1.next();
			if (target instanceof Workable) {
				if (WorkInProgressHelper.isWorkingCopy((Workable) target)) {
					continue;
				}
			}
			final BuildTarget origTarget = (BuildTarget) derivedFromMap.getPersistable(target);
			// A target with no derived-from entry has no original version and so no rules to carry
			// over.
			if(origTarget != null){ // skip objects that are not derived from
				// derefToOrig is filled before the view check. A target whose view variation
				// differs is still mapped, but its original is left out of originalTargets, so no
				// rules are fetched for it.
				derefToOrig.put(origTarget, target);
				if (origTarget instanceof ViewManageable && target instanceof ViewManageable) {
					View origView = ViewHelper.getView((ViewManageable) origTarget);
					View view = ViewHelper.getView((ViewManageable) target);
					if ((origView != null) && (view != null)) {
						if (ViewHelper.areViewVariationsDifferent((ViewManageable) origTarget, (ViewManageable) target)) {
							continue;
						}
					}					
					originalTargets.add(origTarget);
					
				}else{
					originalTargets.add(origTarget);
				}
			}

		}

		// With no original targets, an empty map is returned, and the caller then skips all rule
		// and history copying.
		if (originalTargets.size() < 1) {
			return new WTKeyedHashMap();
		}

		// a map of BuildTarget -> WTList of BuildRules
		final WTKeyedMap groups = new WTKeyedHashMap();

		// for build rule, navigate from the target -> source since 
		// the targets are unique and the source is the one that is versioned
		final WTKeyedMap allRules = getBuildRules(originalTargets);

		WTHashSet sourcesToDereference = new WTHashSet();
		WTHashSet privatesToDeReference = new WTHashSet();

		final Iterator tmpItr = allRules.wtKeySet().persistableIterator();
		while (tmpItr.hasNext()) {
			final BuildTarget target = (BuildTarget) tmpItr.next();
			final WTHashSet rulesInSet = (WTHashSet) allRules.get(target);

			Iterator itr = rulesInSet.persistableIterator();

			BuildRule buildRule = null;

			while (itr.hasNext()) {
				buildRule = (BuildRule) itr.next();
				final BuildSource source = buildRule.getBuildSource();
				if (source instanceof Workable) {
					if (WorkInProgressHelper.isWorkingCopy((Workable) source)) {
						// Only working copies checked out by the current principal, or private
						// working copies owned by the current principal, are collected for
						// dereferencing. Working copies held by anyone else are never
						// dereferenced.
						if (WorkInProgressHelper.isCheckedOut((Workable) source, SessionHelper.manager.getPrincipal())) {
							sourcesToDereference.add(source);
						} else if (WorkInProgressHelper.isPrivateWorkingCopy((Workable) source)) {
							//if there is a private working copy, we only want to deref if
							// it is owned by the current user.
                            if (OwnershipHelper.isOwnedBy((Ownable) source, SessionHelper.manager.getPrincipal())) {
                                privatesToDeReference.add(source);
                            }
						}
					}
				}
			}

		}

		// if empty, the return map is going to be empty as well - don't call
		// th not needed deref
		WTValuedMap derefExcludedSources = new WTValuedHashMap();
		// The dereference calls run only when there is something to map. If nothing was collected,
		// lookups fall through to an empty map.
		if (!sourcesToDereference.isEmpty()) {
			derefExcludedSources = WorkInProgressHelper.service.getWorkingToOriginalMap(sourcesToDereference);
		}

		WTValuedMap derefPrivateExcludedSources = new WTValuedHashMap();
		if (!privatesToDeReference.isEmpty()) {
			derefPrivateExcludedSources = WorkInProgressHelper.service.getWorkingToOriginalMapIncludeOnlyRequestedPrivateCheckouts(privatesToDeReference);
		}

		Iterator itr = null;
		BuildRule buildRule = null;

		final Iterator allRulesItr = allRules.wtKeySet().persistableIterator();
		while (allRulesItr.hasNext()) {
			final BuildTarget target = (BuildTarget) allRulesItr.next();
			final WTArrayList filteredBuildRules = new WTArrayList();

			final WTHashSet rulesInSet = (WTHashSet) allRules.get(target);

			itr = rulesInSet.persistableIterator();

			while (itr.hasNext()) {
				buildRule = (BuildRule) itr.next();
				final BuildSource source = buildRule.getBuildSource();
				// don't bother to filter out anything that is not a workable
				if (source instanceof Workable) {
					// Rules whose source is not a working copy are always kept. A rule whose
					// source is a working copy is kept only if the current principal holds it and
					// its original is not among the excluded sources. Otherwise it is dropped.
					if (WorkInProgressHelper.isWorkingCopy((Workable) source)) {
						if (WorkInProgressHelper.isCheckedOut((Workable) source, SessionHelper.manager.getPrincipal())) {
							if (!excludedSources.containsKey((BuildSource) derefExcludedSources.getPersistable(source))) {
								filteredBuildRules.addElement(buildRule);
							}
						} else if (WorkInProgressHelper.isPrivateWorkingCopy((Workable) source)) {
                            if (OwnershipHelper.isOwnedBy((Ownable) source, SessionHelper.manager.getPrincipal())) {
                                if (!excludedSources.containsKey((BuildSource) derefPrivateExcludedSources.getPersistable(source))) {
                                    filteredBuildRules.addElement(buildRule);
                                }
                            }
						}
					} else {
						filteredBuildRules.addElement(buildRule);
					}
				} else {
					filteredBuildRules.addElement(buildRule);
				}
			}
			// allRules is keyed by original targets. The groups are re-keyed to the new target
			// versions through derefToOrig, so callers see the new targets.
			groups.put((BuildTarget) derefToOrig.getPersistable(target), (WTArrayList) filteredBuildRules);
		}
		return groups;
	}

	/**
	 * If any of the new part versions are referenced with a CAD derived rep relationship
	 * throw an exceptioN
	 * @param targets - objects we are checking
	 * @throws WTException wtex
	 */
	private static void processForDerivedRepRules(WTCollection targets) throws WTException {
		final WTHashSet filteredTargets = new WTHashSet();
		final Iterator it = targets.persistableIterator();
		while (it.hasNext()) {
			// we only want to dereference these objects if they are not a working object
			// and are derived - if they are not derived then there should not be links pointing
			// at them
			final EPMDocument epm = (EPMDocument) it.next();
			if (epm.isDerived() && (!WorkInProgressHelper.isWorkingCopy(epm))) {
				filteredTargets.add(epm);
			}
		}

		// These are the original versions of the derived documents being revised. Working copies
		// and non-derived documents were excluded just above.
		final WTCollection derivedFects = WorkInProgressHelper.service.derivedFroms(filteredTargets).wtValues();
		// if we have nothing to compare then skip out of this
		if (derivedFects.size() > 0) {
			// get the collection of the EPMDerivedRepHistories that point to all of the passed in Build Targets
			final WTHashSet links = StructureServiceUtility.getDerivedRepHistoriesInSet(derivedFects);
			// get the other side of the link to determine if we have some epmdocs that need to be checked
			// out as well

			final WTHashSet linksOnlyBuiltPartForDisplay = new WTHashSet();
			Iterator itr = links.persistableIterator();
			while (itr.hasNext()) {
				linksOnlyBuiltPartForDisplay.add(((EPMDerivedRepHistory) itr.next()).getBuilt());
			}

			final WTHashSet missingLinks = new WTHashSet();

			// now iterate the built parts and look in the collection of things we are skipping getting a revise
			// for - throw an exception with any parts not on that list
			itr = linksOnlyBuiltPartForDisplay.persistableIterator();
			while (itr.hasNext()) {
				final EPMDocument epm = (EPMDocument) itr.next();
				// A document built from one of these originals that is not itself being revised
				// makes the whole revise fail. The error, key 231, lists the display identities of
				// every such document.
				if (!derivedFects.contains(epm)) {
					missingLinks.add(epm);
				}
			}
			if (missingLinks.size() > 0) {
				final List identList = new ArrayList();
				itr = missingLinks.persistableIterator();
				while (itr.hasNext()) {
					identList.add(((EPMDocument) itr.next()).getDisplayIdentity());
				}
				final LocalizableMessageCollection res = new LocalizableMessageCollection(identList);
				final Object[] objArray = new Object[]{res};
				throw new WTException(EPMRESOURCE, "231", objArray);
			}
		}
	}

	/**
	 * get build rules that point at the STANDARD BuildTargets
	 * @param sources - source objects used to find BuildRules by role
	 * @throws WTException wtex
	 * @return the WTKeymap with the expansion results
	 */
	private static WTKeyedMap getBuildRules(final WTCollection sources) throws WTException {
		final WTKeyedMap groups = new WTKeyedHashMap(3, 2);

		final WTCollection epmCol = sources.subCollection(EPMDocument.class, true);
		final WTCollection wtpartCol = sources.subCollection(WTPart.class, true);

		// short circuit if we have nothing to find rules for
		if (wtpartCol.size() > 0) {
			// go from the parts to the rules
			groups.putAll((WTKeyedMap) EPMSrvStructureHelper.service.navigate(wtpartCol, EPMBuildRule.class, "buildSource", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(3, 2), false)));
		}

		if (epmCol.size() > 0) {
			// put in the derivedRepReferences that also act as build rules but
			// link to a EPMDocument instead of a wtpartmaster
			groups.putAll((WTKeyedMap) EPMSrvStructureHelper.service.navigate(epmCol, EPMDerivedRepRule.class, "buildSource", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(3, 2), false)));
		}

		return groups;
	}

	/**
	 * get build histories of the passed in build targets
	 * @param sources - source objects used 
	 * @throws WTException wtex
	 * @return the WTKeyedMap of expansion
	 */
	private static WTKeyedMap getBuildHistories(final WTCollection sources) throws WTException {
		final WTKeyedMap bMap = new WTKeyedHashMap();

		final WTCollection epmCol = sources.subCollection(EPMDocument.class, true);
		final WTCollection wtpartCol = sources.subCollection(WTPart.class, true);

		// short circuit if we have nothing to find histories for
		if (wtpartCol.size() > 0) {
			// let's get the links
			bMap.putAll((WTKeyedMap) EPMSrvStructureHelper.service.navigate(wtpartCol, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false)));
		}

		if (epmCol.size() > 0) {
			bMap.putAll((WTKeyedMap) EPMSrvStructureHelper.service.navigate(epmCol, EPMDerivedRepHistory.class, "builtBy", null, new NavigateCollectors.LinksObjects(new WTKeyedHashMap(), false)));
		}
		return bMap;
	}

	/**
	 * checks stored build rules and effectivities for conflicts
	 * @param events - actual events passed to the event manager
	 * @throws WTException wtex  
	 * */
	protected static void processPreStoreEvent(WTCollection events) throws WTException {

		// Build rules are checked before effectivities. Either check can throw
		// EPMEffectivityBuildRuleConflictException with message key 40.
		processBuildRulesInPreStoreEvent(events.subCollection(EPMBuildRule.class, true));
		processEffsInPreStoreEvent(events.subCollection(Eff.class, true));
		
	}
	
	/**
	 * throw EPMEffectivityBuildRuleConflictException if build rules have associated effs
	 * @param erRules - collection of EPMBuildRules
	 * @throws WTException wtex 
	 * */	private static void processBuildRulesInPreStoreEvent(WTCollection erRules) throws WTException {
		
		if(erRules.size()>0) {
			WTHashSet targets = new WTHashSet(erRules.size(), 2); 
			Iterator iter = erRules.persistableIterator();
			while (iter.hasNext()) {
				targets.add(((EPMBuildRule)iter.next()).getRoleAObjectRef());
			}
			
			targets.inflate();
			Map targets2Effs = EffHelper.service.getEffs(targets);
			if(targets2Effs.size() > 0) {
			   // Any entry returned for the rules' role A objects counts as a conflict. The map's
			   // keys become the message arguments.
			   Object[] b = targets2Effs.keySet().toArray();
			   throw new EPMEffectivityBuildRuleConflictException(EPMRESOURCE, "40", b);
			}
		
		}
	}	
	
	/**
	 * throw EPMEffectivityBuildRuleConflictException if build rules exist on effectivity managed targets
	 * @param effs - collection of Effs
	 * @throws WTException wtex 
	 * */
	private static void processEffsInPreStoreEvent(WTCollection effs) throws WTException {
		if(effs.size()>0) {
			WTHashSet epmDocs = new WTHashSet();
			Iterator iter = effs.persistableIterator();
			while (iter.hasNext()) {
				EffManagedVersion target = (EffManagedVersion)((Eff)iter.next()).getTarget();
				// Only effectivities whose target is an EPMDocument are checked against build
				// rules.
				if(target instanceof EPMDocument){
					epmDocs.add(target);
				}
			}
			
			if(epmDocs.size()>0){
				WTKeyedHashMap targets2ERules = (WTKeyedHashMap)EPMSrvStructureHelper.service.expand(epmDocs, EPMBuildRule.class, "buildTarget", null, new NavigateCollectors.Links(new WTKeyedHashMap(epmDocs.size(), 2), false));
				if(targets2ERules.size() > 0) {
					Object[] b = targets2ERules.wtKeySet().toArray(new EPMDocument[targets2ERules.size()]);
					throw new EPMEffectivityBuildRuleConflictException(EPMRESOURCE, "40", b);
				}
			}
		}
	}
	
	/**
	 * WTPropertyVetoException is rethrown wrapped in a WTException, so callers only deal with
	 * WTException.
	 */
	protected static void processPreMultiSBCheckinEvent(SandboxServiceCheckinEvent event) throws WTException {
		
		try {
		StructureServiceUtility.preMultiSBCheckin(event);
		}catch(WTPropertyVetoException wte) {
			throw new WTException(wte);
		}
		
	}
	
	protected static void processPostMultiSBCheckinEvent(SandboxServiceCheckinEvent event) throws WTException {
		
		
		WTValuedMap wotoMap = event.getWorkingCopyToCheckedInCopyMap();
		
		try {
		StructureServiceUtility.postMultiSBCheckin(wotoMap);
		postMultiSBCheckin(event);
		}catch(WTPropertyVetoException wte) {
			throw new WTException(wte);
		}
		
	}
	
	private static void postMultiSBCheckin(SandboxServiceCheckinEvent event) throws WTException, WTPropertyVetoException {
		Map originalToNewMap = event.getWorkingCopyToCheckedInCopyMap();
	
		if(originalToNewMap.size() == 0)
			return;

		List filteredCheckedInDocuments = EPMHelper.filterObjects(originalToNewMap.keySet(), EPMDocument.class);
		
		//Sanity check that there are EPMS to deal with
		if(filteredCheckedInDocuments.size() == 0)
			return;

		// Get the SB configspec from one of the docs
		EPMDocument filteredDocObj = (EPMDocument)filteredCheckedInDocuments.get(0);
		WTContainerRef sandbox = filteredDocObj.getContainerReference();
		SandboxConfigSpec sbspec = SandboxConfigSpec.newSandboxConfigSpec(sandbox, true, false, null, new EPMConfigSpecFilter(EPMDocConfigSpec.newEPMDocConfigSpec(), EPMFilters.NO_WORKING));

		List checkedInDocumentList = EPMHelper.filterObjects(originalToNewMap.values(), EPMDocument.class);
		Set checkedInDocuments = new HashSet(checkedInDocumentList);
		List checkedInParts = EPMHelper.filterObjects(originalToNewMap.values(), WTPart.class);
		WTHashSet builtSources = new WTHashSet();

		Transaction trx = null;
		try {
			// Taking ownership of the parts, building targets and restoring ownership all happen
			// in one transaction. If anything throws before commit, the finally block rolls all of
			// it back.
			trx = new Transaction();
			trx.start();
			WorkInProgressServerHelper.putInTxMapForValidateModifiable(new WTHashSet(checkedInParts));
			WTValuedMap ownershipMap = EPMOwnershipHelper.takeOwnership(new WTArrayList(checkedInParts));
			if (!checkedInDocuments.isEmpty()) {
				WTHashSet sources = new WTHashSet();
				sources.addAll(checkedInDocuments);
				try {
					BuildHelper.service.buildTargetsForSource(sources, new WTHashSet(), sbspec);
					builtSources.addAll(sources);
				} catch (NoRulesToBuildException e) {
					// nothing to build for these documents
				}
			}
			if (ownershipMap != null) {
				EPMOwnershipHelper.restoreOwnership(ownershipMap);
			}
			trx.commit();
			// Clearing trx after commit keeps the finally block from rolling back a committed
			// transaction.
			trx = null;
		} finally {
			if (trx != null) {
				trx.rollback();
			}
		}

		// This runs after the transaction commits, so it only sees the targets that were actually
		// built.
		deleteEPMBuildRuleAssociationLink(builtSources);
		EPMAsStoredHelper.createEPMAsStoredConfig(checkedInDocuments, SandboxConfigSpec.newSandboxConfigSpec(sandbox), true);

		// move the derived rep histories from the working copies to the checked in copies
		WTValuedMap workingToCheckedInMap = event.getWorkingCopyToCheckedInCopyMap();
		WTKeyedMap initialCheckinMap = event.getInitialCheckinWorkingCopyToDataMap();
		WTHashSet histories = (WTHashSet) EPMSrvStructureHelper.service.navigate(workingToCheckedInMap.wtValues(), EPMDerivedRepHistory.class, "builtBy", null, new NavigateCollectors.LinksObjects(new WTHashSet()));
		if (histories.size() > 0) {
			WTHashSet historiesToRemove = new WTHashSet();
			WTValuedHashMap copyMap = new WTValuedHashMap();
			Iterator iter = histories.persistableIterator();
			while (iter.hasNext()) {
				EPMDerivedRepHistory history = (EPMDerivedRepHistory) iter.next();
				EPMDocument builtBy = (EPMDocument) history.getBuiltBy();
				// && binds tighter than ||. A history qualifies when its builtBy is a sandbox
				// working copy in the checked-in map, or when builtBy is any initial-checkin
				// working copy.
				if (SandboxHelper.service.isWorkingCopy(builtBy) && workingToCheckedInMap.containsKey(builtBy)
						|| initialCheckinMap.containsKey(builtBy)) {
					copyMap.put(history, PersistenceServerHelper.newCopyLink(history, (EPMDocument) workingToCheckedInMap.getPersistable(builtBy), "builtBy", null));
					historiesToRemove.add(history);
				}
			}
			if (copyMap.size() > 0) {
				// The copies are created before the old histories are removed, so the histories
				// are re-pointed to the checked-in copies rather than lost.
				PersistenceServerHelper.manager.copyLink(copyMap);
				PersistenceServerHelper.manager.remove(historiesToRemove);
			}
		}
	}
	
	protected static void processPostMultiSBAbandonedEvent(SandboxServiceAbandonedEvent event) throws WTException {
		WTSet buildRulesToDelete = new WTHashSet();
		
		Object o = event.getEventTarget();

		// The event target is cast to a WTCollection. When there is no event target, nothing is
		// removed.
		if (o != null) {
			List sourcesParts = EPMHelper.filterObjects((WTCollection)o, BuildSource.class);
			WTArrayList sources = new WTArrayList(sourcesParts);
			
			List targetsParts = EPMHelper.filterObjects((WTCollection)o, BuildTarget.class);
			WTArrayList targets = new WTArrayList(targetsParts);

		    // Rules are collected from both sides, from the abandoned sources and from the
		    // abandoned targets. The set ensures a rule found both ways is removed only once.
		    Iterator sIter = BuildServiceUtility.expand(sources, EPMBuildRule.class, "buildTarget", null, false, false).persistableIterator();
			while(sIter.hasNext()) {
				buildRulesToDelete.add((EPMBuildRule)sIter.next());
			}

			
			Iterator tIter = BuildServiceUtility.expand(targets, EPMBuildRule.class, "buildSource", null, false, false).persistableIterator();
			while(tIter.hasNext()) {
				buildRulesToDelete.add((EPMBuildRule)tIter.next());
			}
			if(buildRulesToDelete.size() > 0)
				PersistenceServerHelper.manager.remove(buildRulesToDelete);
		}
	}
	
	/**
	 * makes sure that no revised build source is in a personal cabinet while its
	 * build target is not
	 * @param buildRulesMap - map containing build targets with its buildrules
	 * @param derivedFromSources - map of original build sources to their new versions
	 * @throws WTException wtex
	 * */
	private static void validateReviseFolders(final WTKeyedHashMap buildRulesMap, final WTValuedMap derivedFromSources) throws WTException {
		final WTCollection targetsToValidate = new WTHashSet();
		// filter the targets out that are not in personal cabinets
		final WTSet temp =  FolderHelper.getObjsInPersonalCabinets(buildRulesMap.wtKeySet());
		final WTCollection targetsNotInPersonalCabs = new WTHashSet(buildRulesMap.wtKeySet());
		targetsNotInPersonalCabs.removeAll(temp);
		
		Iterator targetIter = targetsNotInPersonalCabs.persistableIterator();
		while(targetIter.hasNext()) {
			final BuildTarget target = (BuildTarget)targetIter.next();
			Iterator buildRuleIter = ((WTList)buildRulesMap.get(target)).persistableIterator();
			while(buildRuleIter.hasNext()) {
				final BuildRule rule = (BuildRule)buildRuleIter.next();
				final BuildSource buildSrc = rule.getBuildSource();
				if(derivedFromSources.containsKey(buildSrc)) {
					targetsToValidate.add((EPMDocument)derivedFromSources.getPersistable(buildSrc));
				}
			}
		}
		// The revised sources are gathered first so their personal cabinet status can be looked up
		// in one call. The second pass then finds the offending pairs.
		final WTCollection finalSources = FolderHelper.getObjsInPersonalCabinets(targetsToValidate);
		targetIter = targetsNotInPersonalCabs.persistableIterator();
		while(targetIter.hasNext()) {
			final BuildTarget target = (BuildTarget)targetIter.next();
			final Iterator buildRuleIter = ((WTList)buildRulesMap.get(target)).persistableIterator();
			while(buildRuleIter.hasNext()) {
				final BuildRule bldRule = (BuildRule)buildRuleIter.next();
				final BuildSource buildSrc = bldRule.getBuildSource();
				if(derivedFromSources.containsKey(buildSrc)) {
					final Object list = (BuildSource)derivedFromSources.getPersistable(buildSrc);
					if(finalSources.contains(list)) {
						final Folder targetFolder = FolderHelper.getFolder((FolderEntry)target);
						final Folder sourceFolder = FolderHelper.getFolder((FolderEntry)list);

						final Object[] args = new Object[]{FolderHelper.getFolderPath(targetFolder),FolderHelper.getFolderPath(sourceFolder)};
						// The error, key 119, reports only the first target that is not in a
						// personal cabinet whose revised source is in one. The target's folder
						// path is given first, then the source's.
						throw new EPMException(EPMRESOURCE, "119", args);
					}
				}
			}
		}
	}
	
	/**
	 * checks that CAD documents built by a derived rep history are flagged as derived
	 * and that documents flagged as derived are built by one
	 * @param versionedObjects - collection of documents being versioned
	 * @throws WTException wtex 
	 * */	protected static void checkForDerivedStatus(WTCollection versionedObjects) throws WTException {
		ArrayList conflicts = new ArrayList();
		WTCollection epmsToProcess = versionedObjects.subCollection(EPMDocument.class, true);
		// Both checks run before anything is thrown, so one exception lists every conflict.
		// Documents that have a derived rep history but are not flagged derived get message 31.
		// Documents flagged derived with no history get message 32.
		if (epmsToProcess.size() > 0) {
			//Get all histories that these epms are built, might not be the same epms that just came in.
			WTKeyedMap builtsToSourcesMap = (WTKeyedHashMap)EPMSrvStructureHelper.service.expand(epmsToProcess,EPMDerivedRepHistory.class, "builtBy", null, new NavigateCollectors.Links( new WTKeyedHashMap(), false));
			
			
			WTMessage wtMsg;
			Iterator pI = epmsToProcess.persistableIterator();
			while(pI.hasNext()) {
				EPMDocument docToCheck = (EPMDocument)pI.next();
				if ((builtsToSourcesMap.get(docToCheck) != null)) {
					//check of derived attribute is turned on.
					if(!docToCheck.isDerived()) {
						wtMsg = new WTMessage(EPMUploadConflictsRB.class.getName(), "31", null);
						conflicts.add(new EPMErrorElement(docToCheck, wtMsg));
					}
				}
			}
			
			//Determine the items that are flagged as derived without being built.
			pI = epmsToProcess.persistableIterator();
			while(pI.hasNext()) {
				EPMDocument docToCheck = (EPMDocument)pI.next();
				if ((builtsToSourcesMap.get(docToCheck) == null ) && docToCheck.isDerived()) {
					wtMsg = new WTMessage(EPMUploadConflictsRB.class.getName(), "32", null);
					conflicts.add(new EPMErrorElement(docToCheck, wtMsg));
				}
			}
		
			//Throw our conflicts
			if(!conflicts.isEmpty())
				throw new EPMNonOverrideableConflictException(conflicts);
		}

    }
	
	private static WTValuedMap getDerivedFroms(WTCollection modifiedObjects, WTValuedMap derivedFromModelItems, WTValuedMap derivedFromSources)
    			throws WTException {
		
	    WTValuedMap derivedFromMap = WorkInProgressHelper.service.derivedFroms(modifiedObjects);
	    WTValuedMap derivedFromModelItemMap = new WTValuedHashMap();
	    
	    for (Iterator<?> derivedFromItr = derivedFromMap.wtKeySet().persistableIterator(); derivedFromItr.hasNext(); ) {

	        Persistable key = (Persistable) derivedFromItr.next();
	        Persistable value = derivedFromMap.getPersistable(key);
	        // derivedFroms maps each new version to the version it came from. This inverts it, so
	        // derivedFromSources is keyed by the original and valued by the new version.
	        derivedFromSources.put(value, key);
	        if(value instanceof ModelItemContainer) {
	        		derivedFromModelItemMap.put(value, key);
	        }

	    }

	    // Callers that pass a null derivedFromModelItems skip the model item pairing completely.
	    // Only originals that are ModelItemContainers take part.
	    if (! derivedFromModelItemMap.isEmpty() && derivedFromModelItems != null) {
	        WTCollection containers = new WTHashSet(derivedFromModelItemMap.wtKeySet());
	        containers.addAll(derivedFromModelItemMap.wtValues());
	    
	        // Model items of both the original and the new versions are fetched in one batch call.
	        WTKeyedMap map = ModelItemHelper.manager.getModelItems(containers);
	        
	        if((map != null) && !map.isEmpty()) {
	           	Set<WTValuedMap.WTValuedEntry> set = (Set<WTValuedMap.WTValuedEntry>) (Set) derivedFromModelItemMap.entrySet();
	        	for(WTValuedMap.WTValuedEntry entry : set) {
	           		WTSet value = (WTSet)map.get((Object)entry.getKey());
	           		WTSet key = (WTSet)map.get((Object)entry.getValue());
	           		if((value != null) && !value.isEmpty() && (key != null) && !key.isEmpty()) {
	           			// The original container's items are passed first, so the resulting map
	           			// runs from original model item to new model item, in the same direction
	           			// as derivedFromSources.
	           			derivedFromModelItems.putAll(pairModelItem(value, key));
	           		}
	           	}
          	
	        }
	            
	    }
	    
		return derivedFromSources;
	}

	/**
	 * Maps each item of the first set to the item of the second set that has the same master
	 * reference. If the second set holds two items with one master, the last one iterated wins.
	 */
	private static WTValuedMap pairModelItem(WTSet key, WTSet value) throws WTException {
		Map candidate = new HashMap();
    	for (Iterator<?> iter = value.persistableIterator(); iter.hasNext(); ) {
    		ModelItem com = (ModelItem)iter.next();
    		candidate.put(com.getMasterReference(), com);
    	}
       	
    	WTValuedMap match = new WTValuedHashMap(key.size());
    	for(Iterator<?> iter = key.persistableIterator(); iter.hasNext(); ) {
    		ModelItem com = (ModelItem)iter.next();
    		match.put(com, candidate.get(com.getMasterReference()));     		
    	}
    	
    	return match;
	}

    private static void deleteEPMBuildRuleAssociationLink(WTCollection modifiedObjects) throws WTException {
        // Only build sources among the modified objects are considered. Other objects are ignored.
        WTCollection containers = modifiedObjects.subCollection(BuildSource.class, true);

        WTKeyedMap map = ModelItemHelper.manager.getModelItems(containers);
        WTHashSet buildTargets = new WTHashSet();
        // The build sources themselves, plus all of their model items, are treated as candidate
        // build targets.
        buildTargets.addAll(containers);
        for(Iterator<?> iter = map.wtKeySet().persistableIterator(); iter.hasNext(); ) {
        		buildTargets.addAll((WTSet)map.get((EPMDocument) iter.next()));
        }
        
        WTHashSet erLinks = (WTHashSet)EPMSrvStructureHelper.service.expand(buildTargets, 
        		EPMBuildRuleAssociationLink.class, "buildTarget", null, new NavigateCollectors.Links(new WTHashSet()));
        if (erLinks.size() > 0) {
            WTHashSet histories = (WTHashSet)EPMSrvStructureHelper.service.expand(buildTargets, 
            		EPMBuildHistory.class, "built", null, new NavigateCollectors.OtherSideObjects(new WTHashSet(modifiedObjects.size())));

            WTHashSet erLinksToRemove = new WTHashSet();
            for (Iterator<?> iter = erLinks.persistableIterator(); iter.hasNext(); ) {
                EPMBuildRuleAssociationLink erLink = (EPMBuildRuleAssociationLink)iter.next();
                // Only association links whose build target has an EPMBuildHistory are removed.
                // Links to targets that were never built are kept.
                if (histories.contains(erLink.getBuildTarget())) {
                    erLinksToRemove.add(erLink);
                }
            }
            if (erLinksToRemove.size() > 0) {
                PersistenceServerHelper.manager.remove(erLinksToRemove);
            }
        }
    }

}
