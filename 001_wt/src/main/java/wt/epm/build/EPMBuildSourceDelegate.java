package wt.epm.build;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import wt.build.BuildServiceUtility;
import wt.build.BuildSource;
import wt.build.BuildSourceDelegate;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemContainedIn;
import wt.epm.modelitems.ModelItemHelper;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.EPMContainerHelper;
import wt.epm.util.log.EPMLogger;
import wt.fc.ObjectReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.part.WTPart;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;

/** 
 *	<class>EPMBuildSourceDelegate</class> is an implementation of BuildSourceDelegate interface that 
 *	provides a way to filter/map objects based on unique EPM specific criterion.
 */
public class EPMBuildSourceDelegate implements BuildSourceDelegate, Externalizable
{
	/**
	 * This constant is not read anywhere in this class.
	 */
	private static final String RESOURCE = "wt.epm.build.buildResource";
	private static final String CLASSNAME = EPMBuildSourceDelegate.class.getName();

	/**
	 * Java serialization does not use this value, because writeExternal and readExternal set the
	 * stream format; EXTERNALIZATION_VERSION_UID is the value that is checked.
	 */
	static final long serialVersionUID = 1;
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

	private static final EPMLogger logger = EPMLogger.getLogger(EPMBuildSourceDelegate.class);

	public EPMBuildSourceDelegate() {
	}

	/**
	 * The delegate has no state, so the stream carries only the version number.
	 */
	public void writeExternal ( ObjectOutput output ) throws java.io.IOException {
		output.writeLong ( EXTERNALIZATION_VERSION_UID );
	}

	public void readExternal ( ObjectInput input ) throws java.io.IOException, ClassNotFoundException {
		long version = input.readLong ();
		// Any other version is rejected; this class keeps no older format.
		if ( version == EXTERNALIZATION_VERSION_UID ) {
			return;
		}
		else {
			throw new InvalidClassException ( CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
		}
	}

	/**
	*	@param WTCollection buildSources : source objects
	*	@return WTCollection : build sources
	*	<br>keeps the EPM documents that are not verified
	**/
	public WTCollection filterBuildSources( WTCollection buildSources ) throws WTException {
		if(logger.isTraceEnabled())
			logger.trace("Entering filterBuildSources with sources = "+buildSources);

		// A set, so a document passed twice is returned once. Null or empty input gives an empty
		// set, never null.
		WTSet result = new WTHashSet();
		if(buildSources != null && buildSources.size() > 0) {
			// Only EPMDocument entries are visited, so model items and other objects never reach
			// the result.
			Iterator iterator = buildSources.persistableIterator(EPMDocument.class, true);
			while (iterator.hasNext()) {
				EPMDocument epmDoc = (EPMDocument) iterator.next();
				if(!epmDoc.isVerified()) {
					result.add(epmDoc);
				}
			}
		}
		if(logger.isTraceEnabled())
			logger.trace("leaving filterBuildSources with sources = "+result);
		return result;
	}

	/**
	*	Returns build rule collection associated with given source objects and build rules.
	* 	@param buildSources collection of source (EPMDocuments and model items).
	* 	@param buildRules collection of build rules associated with the epm documents.
	* 	@return collection of build rules
	*/
	public WTCollection getBuildRuleForSources( WTCollection buildSources, WTCollection buildRules ) throws WTException {
		if(logger.isTraceEnabled()) {
			logger.trace("Entering getBuildRuleForSources with sources = "+buildSources+ " and buildRules = "+buildRules);
		}
		// With no candidate rules given, the rules are looked up from the sources instead.
		if( buildRules == null || buildRules.isEmpty()) {
			return getBuildRuleForSources(buildSources);
		}
		// Item rules reference a model item master, so matching is done by master and any
		// iteration of the item selects the rule.
		WTCollection itemMasters = new WTHashSet();
		Iterator iterator1 = buildSources.persistableIterator( ModelItem.class, true );
		while (iterator1.hasNext()) {
			ModelItem item = (ModelItem) iterator1.next();
			itemMasters.add(item.getMaster());
		}
		WTCollection result = new WTHashSet();
		Iterator iterator2 = buildRules.persistableIterator( EPMBuildRule.class, true );
		while (iterator2.hasNext()) {
			EPMBuildRule br = (EPMBuildRule) iterator2.next();
			ObjectReference ref = br.getModelItemMasterReference();
			// A rule with no model item master reference is a document rule and is matched on its
			// build source.
			if( ref == null || ref.getKey() == null) {
				if( buildSources.contains(br.getBuildSource()) ) {
					result.add(br);
				}
			}
			else {
				if(itemMasters.contains(ref)) {
					result.add(br);
				}
			}
		}
		if(logger.isTraceEnabled()) {
			logger.trace("leaving getBuildRuleForSources with result = "+result);
		}
		return result;
	}

	/**
	*	Returns build rule collection associated with given source objects.
	* 	@param buildSources collection of source (EPMDocuments and model items).
	* 	@return collection of build rules
	*/
	public WTCollection getBuildRuleForSources( WTCollection buildSources ) throws WTException {
		if(logger.isTraceEnabled())
			logger.trace("Entering getBuildRuleForSources with sources = "+buildSources);

		WTCollection result = new WTHashSet();
		// Null sources give an empty result.
		if(buildSources != null) {
			//consider doc build rules irrespective of model item and vice versa
			WTCollection sources = buildSources.subCollection( EPMDocument.class, true );
			WTCollection allItemMasters = new WTHashSet();
			WTCollection allContainers = new WTHashSet();
			//find model items from the given collection of objects
			WTCollection items = buildSources.subCollection( ModelItem.class, true );
			// Item rules are reached through the documents that contain the item, so the items are
			// first expanded to their containers.
			if( items.size() > 0 ) {
				//expand modelitems to their containers 
				WTKeyedMap map = new WTKeyedHashMap();
				map = (WTKeyedMap) EPMSrvStructureHelper.service.expand(  items, ModelItemContainedIn.class,
										                                                      "container", null,
					 						     new NavigateCollectors.OtherSideObjects( map, false ) );
				//for each item iterate through its containers and add to allItemMasters and allContainers
				Iterator keys = map.wtKeySet().persistableIterator();
				while (keys.hasNext()) {
					ModelItem item = (ModelItem) keys.next();
					allItemMasters.add( item.getMaster() );
					allContainers.addAll( (WTSet) map.get( item ) );
				}
			}

			//docs and containers collection of objects to be given to BuildServiceUtility.expand()
			WTHashSet docsAndContainers = new WTHashSet();
			docsAndContainers.addAll(sources);
			docsAndContainers.addAll(allContainers);

			if(logger.isDebugEnabled()) {
				logger.debug("docs = "+sources);
				logger.debug("containers = "+allContainers);
			}
			//expand the docsAndContainers to get corresponding build rules
			WTCollection brs = BuildServiceUtility.expand( docsAndContainers, EPMBuildRule.class, "buildTarget" , null, true, true  );
			if(logger.isDebugEnabled()) {
				logger.debug("brs = "+brs);
			}
			//get the model items and doc associated with brs and filter it
			Iterator iterator2 = brs.persistableIterator();
			while (iterator2.hasNext()) {
				EPMBuildRule br = (EPMBuildRule) iterator2.next();
				BuildSource bs = br.getBuildSource();
				ObjectReference ref = br.getModelItemMasterReference();
				// Document rule whose source was passed in, or item rule whose master belongs to a
				// passed-in item.
				if( (sources.contains(bs) && (ref == null || ref.getKey() == null)) ||
					( ref != null && ref.getKey() != null && allItemMasters.contains( ref ) ) )
				{
					result.add(br);
				}
			}
		}
		if(logger.isTraceEnabled())
			logger.trace("leaving getBuildRuleForSources with buildRules = "+result);

		return result;
	}

	/**
	*	Returns build rule collection to be built out of buildIfRequired and alwaysBuild collection of source objects.
	* 	@param alwaysBuild collection of source (EPMDocuments and model items) that should always be built.
	* 	@param buildIfRequired collection of source (EPMDocuments and model items) that should be built only if needed.
	* 	@param ignoreNotRequiredToBeBuilt if true, build rules having source target not out of date will be eliminated.
	* 	@return collection of build rules
	*/
	public WTCollection getRulesToBeBuildForSources( WTCollection alwaysBuild, WTCollection buildIfRequired , boolean ignoreNotRequiredToBeBuilt , WTCollection skipped , ArrayList list ) throws WTException {
		if(logger.isTraceEnabled())
			logger.trace("Entering getRulesToBeBuildForSources with alwaysBuild = "+alwaysBuild+" buildIfRequired = "+buildIfRequired+" ignoreNotRquiredToBeBuilt = "+ignoreNotRequiredToBeBuilt);

		// Keyed by master. If two iterations of one master are passed, the later put wins.
		WTValuedHashMap alwaysMasterMap = new WTValuedHashMap();
		//map the masters of the always build model items to the model items
		Iterator iterator = alwaysBuild.persistableIterator( ModelItem.class, true );
		while (iterator.hasNext()) {
			ModelItem item = (ModelItem) iterator.next();
			alwaysMasterMap.put( item.getMaster(), item );
		}
		WTValuedHashMap buildIfRequiredMasterMap = new WTValuedHashMap();
		Iterator iterator1 = buildIfRequired.persistableIterator( ModelItem.class, true );
		while (iterator1.hasNext()) {
			ModelItem item = (ModelItem) iterator1.next();
			buildIfRequiredMasterMap.put( item.getMaster(), item );
		}
		//first pass: keep only the rules of the buildIfRequired sources that need to be built
		WTCollection buildRules = getBuildRuleForSources(buildIfRequired);
		buildRules = EPMBuildServiceUtility.needsBuild( new WTHashSet(), buildRules, false, skipped, list );
		WTCollection result = new WTHashSet();
		Iterator iterator2 = buildRules.persistableIterator();
		while (iterator2.hasNext()) {
			EPMBuildRule br = (EPMBuildRule) iterator2.next();
			ObjectReference ref = br.getModelItemMasterReference();
			// Each surviving rule is mapped back to a source. For an item rule, the always-build
			// item is preferred over the build-if-required one. A rule whose master matches
			// neither adds nothing.
			if( ref == null || ref.getKey() == null ) {
				result.add(br.getBuildSource());
			}
			else {
				if(alwaysMasterMap.containsKey(ref)) {
					ModelItem mi = (ModelItem) alwaysMasterMap.get(ref);
					result.add(mi);
				}
				else if (buildIfRequiredMasterMap.containsKey(ref)) {
					ModelItem mi = (ModelItem) buildIfRequiredMasterMap.get(ref);
					result.add(mi);
				}
			}
		}
		// Always-build sources are added whether or not they need building.
		result.addAll(alwaysBuild);
		
		//get build rules for result
		WTCollection buildRulesList = new WTHashSet();
		// With nothing selected, buildRulesList stays empty and the later steps run on an empty
		// collection.
		if(!result.isEmpty()) {
			WTCollection itemsAndDocs = new WTHashSet();
			itemsAndDocs.connectAll(result.subCollection(EPMDocument.class,true));
			WTKeyedMap docToItemMap = new WTKeyedHashMap();
			if(itemsAndDocs.size() > 0) {
				//get the model items of the docs
				WTKeyedMap resultMap = (WTKeyedMap) ModelItemHelper.manager.getModelItems( itemsAndDocs );
				
				//update docToItemMap with each doc and the masters of its model items
				Iterator iterator3 = resultMap.wtKeySet().persistableIterator();
				while (iterator3.hasNext()) {
					EPMDocument source = (EPMDocument) iterator3.next();
					WTCollection itemCollection = (WTCollection) resultMap.get(source);
					
					//update docToItemMap with doc and a collection of item masters 					
					WTHashSet coll = new WTHashSet();
					Iterator iterator4 = itemCollection.persistableIterator();
					while (iterator4.hasNext()) {
						ModelItem item = (ModelItem) iterator4.next();
						coll.add(item.getMaster());
					}
					docToItemMap.put(source,coll);
				}				
			}
			
			WTCollection allItemMasters = new WTHashSet();
			WTCollection allContainers = new WTHashSet();
			WTCollection itemsAndContainers = new WTHashSet();
			// Model items are handled like the one-argument getBuildRuleForSources. The difference
			// is that only the latest iteration of each container is expanded.
			itemsAndContainers.connectAll(result.subCollection(ModelItem.class,true));
			//find model items from the given collection of objects
			if( itemsAndContainers.size() > 0 ) {
				//expand modelitems to their containers 
				WTKeyedMap itemMap = new WTKeyedHashMap();
				itemMap = (WTKeyedMap) EPMSrvStructureHelper.service.expand(  itemsAndContainers, ModelItemContainedIn.class,
										                                                      "container", null,
					 						     new NavigateCollectors.OtherSideObjects( itemMap, false ) );
				//for each item iterate through its containers and add to allItemMasters and allContainers
				Iterator theKeys = itemMap.wtKeySet().persistableIterator();
				while (theKeys.hasNext()) {
					ModelItem item = (ModelItem) theKeys.next();
					allItemMasters.add( item.getMaster() );
					//add only the latest iterations of the item's container docs to allContainers
					WTCollection containers = new WTHashSet();
					Iterator itemIterator = ((WTSet) itemMap.get(item)).persistableIterator(EPMDocument.class, true);
					while (itemIterator.hasNext()) {
						EPMDocument myDoc = (EPMDocument) itemIterator.next();
						if(VersionControlHelper.isLatestIteration(myDoc)) {
							containers.add(myDoc);
						}
					}
					allContainers.addAll(containers);
				}
			}

			//docs and containers collection of objects to be given to BuildServiceUtility.expand()
			WTHashSet docsAndContainers = new WTHashSet();
			docsAndContainers.addAll(itemsAndDocs);
			docsAndContainers.addAll(allContainers);

			if(logger.isDebugEnabled()) {
				logger.debug("docs = "+itemsAndDocs);
				logger.debug("containers = "+allContainers);
			}
			//expand the docsAndContainers to get corresponding build rules
			WTCollection brs = BuildServiceUtility.expand( docsAndContainers, EPMBuildRule.class, "buildTarget" , null, true, true  );
			if(logger.isDebugEnabled()) {
				logger.debug("brs = "+brs);
			}
			//get the model items and doc associated with brs and filter it
			Iterator iterator4 = brs.persistableIterator();
			while (iterator4.hasNext()) {
				EPMBuildRule br = (EPMBuildRule) iterator4.next();
				BuildSource bs = br.getBuildSource();
				WTCollection itms = (WTCollection) docToItemMap.get(bs);
				ObjectReference ref = br.getModelItemMasterReference();
				// Keep a rule in three cases: a document rule of a selected document; an item rule
				// sourced from a selected document whose master is one of that document's items;
				// or an item rule whose master belongs to a selected model item.
				if( (itemsAndDocs.contains(bs) && (ref == null || ref.getKey() == null)) || 
					(itemsAndDocs.contains(bs) && ref != null && ref.getKey() != null && itms != null && itms.contains(ref)) ||	
					( ref != null && ref.getKey() != null && allItemMasters.contains( ref ) ) )
				{
					buildRulesList.add(br);
				}
			}
		}
		
		if(logger.isDebugEnabled())
			logger.debug("buildRules = "+buildRulesList);

		//filter build rules for part uptodate
		WTCollection filteredRules = EPMBuildServiceUtility.getRulesForLatestPart( buildRulesList, skipped, list );
		if(logger.isDebugEnabled())
			logger.debug("filteredRules = "+filteredRules);
		Iterator iterator4 = filteredRules.persistableIterator();

		WTHashSet alwaysBuildRules = new WTHashSet();
		WTHashSet buildIfRequiredRules = new WTHashSet();
		while (iterator4.hasNext()) {
			EPMBuildRule br = (EPMBuildRule) iterator4.next();
			ObjectReference ref = br.getModelItemMasterReference();
			// A document rule counts as always-build when its source document was in alwaysBuild.
			// An item rule counts as always-build when its master came from an always-build item.
			if ( ref == null || ref.getKey() == null ) {
				if(alwaysBuild.contains((EPMDocument)br.getBuildSource())) {
					alwaysBuildRules.add(br);
				}
				else {
					buildIfRequiredRules.add(br);
				}
			}
			else {
				if(alwaysMasterMap.containsKey(ref)) {
					alwaysBuildRules.add(br);
				}
				else {
					buildIfRequiredRules.add(br);
				}
			}
		}
		if(logger.isDebugEnabled()) {
			logger.debug("alwaysBuildRules = "+alwaysBuildRules);
			logger.debug("buildIfReqdRules = "+buildIfRequiredRules);
		}
		WTHashSet cs = new WTHashSet();
		
		// Only in this branch is the split used, with always-build and build-if-required rules
		// passed to needsBuild separately.
		if ( ignoreNotRequiredToBeBuilt ) {
			cs.addAll( EPMBuildServiceUtility.needsBuild( alwaysBuildRules, buildIfRequiredRules, false, skipped, list ) );
		}
		
		else {
			// This branch returns buildRulesList as collected, not filteredRules.
			cs.addAll(buildRulesList);
		}
		if(logger.isTraceEnabled())
			logger.trace("leaving getRulesToBeBuildForSources with result = "+cs);
		
		return cs;
	}

	/**
		Returns the collection of selected build rules that have build attributes enabled, that will be used for
		publishing generated attributes on master IBAs.
		@param alwaysBuild list of selected EPMDocuments to build
		@param buildIfRequired list of selected EPMDocuments to build if required
		@param ignoreNotRequiredToBeBuilt if true, build rules that do not need to be built are eliminated
		@return collection of EPMBuildRules for build attributes role
		@exception WTException thrown by API
		@see wt.epm.build.EPMBuildRule
	*/
	public WTCollection getRulesToBeBuildToPublishAttributesOnMaster( WTCollection alwaysBuild, WTCollection buildIfRequired, boolean ignoreNotRequiredToBeBuilt ) throws WTException {
		if(logger.isTraceEnabled())
			logger.trace("Entering getRulesToBeBuildToPublishAttributesOnMaster with alwaysBuild = "+alwaysBuild+" buildIfRequired = "+buildIfRequired+" ignoreNotRquiredToBeBuilt = "+ignoreNotRequiredToBeBuilt);

		// Only documents whose container is in the same solution as their master's container are
		// considered, for both input sets.
		WTSet alwaysPlacedBuild = new WTHashSet();
		Iterator iterator = alwaysBuild.persistableIterator( EPMDocument.class, true );
		while ( iterator.hasNext() ) {
			EPMDocument epmDoc = ( EPMDocument ) iterator.next();
			EPMDocumentMaster temp = ( EPMDocumentMaster ) epmDoc.getMaster();
			if ( EPMContainerHelper.isSameSolution( epmDoc.getContainerReference(), temp.getContainerReference() ) ) {
				alwaysPlacedBuild.add( epmDoc );
			}
		}

		WTSet defaultPlacedBuild = new WTHashSet();
		iterator = buildIfRequired.persistableIterator( EPMDocument.class, true );
		while ( iterator.hasNext() ) {
			EPMDocument epmDoc = ( EPMDocument ) iterator.next();
			EPMDocumentMaster temp = ( EPMDocumentMaster ) epmDoc.getMaster();
			if ( EPMContainerHelper.isSameSolution( epmDoc.getContainerReference(), temp.getContainerReference() ) ) {
				defaultPlacedBuild.add( epmDoc );
			}
		}

		// The skipped and message collections are fresh, so whatever needsBuild records in them is
		// discarded here.
		WTCollection wt_brs = getRulesToBeBuildForSources( alwaysPlacedBuild, defaultPlacedBuild,
		ignoreNotRequiredToBeBuilt, 
		new WTHashSet(), new ArrayList() );

		//filtering out the build rules for checked-in & WC with only attributes role.
		WTHashSet buildRules = new WTHashSet();
		iterator = wt_brs.persistableIterator();
		while ( iterator.hasNext() ) {
			EPMBuildRule br = ( EPMBuildRule ) iterator.next();
			WTPart buildTarget = (WTPart)br.getBuildTarget();
			boolean des= true;
			// A target that is not checked out is kept. If the current principal checked it out,
			// only the working copy is kept. If someone else checked it out, only the original
			// copy is kept.
			if(WorkInProgressHelper.isCheckedOut( buildTarget ))
			{
				if(WorkInProgressHelper.isCheckedOut( buildTarget , SessionHelper.manager.getPrincipal() ))
				{
					des = WorkInProgressHelper.isWorkingCopy( buildTarget );
				}
				else			
					des = !WorkInProgressHelper.isWorkingCopy( buildTarget );		
				
			}					
			if(des)
			{
				// Of the rules that pass, only those with the build attributes role are returned.
				if ( br.isBuildAttributesRole() )buildRules.add( br );
			}
		}				
		if(logger.isTraceEnabled())
			logger.trace("Leaving getRulesToBeBuildToPublishAttributesOnMaster with result = "+buildRules);
		return buildRules;
	}
}
