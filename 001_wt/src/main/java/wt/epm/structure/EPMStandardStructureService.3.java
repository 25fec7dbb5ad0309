package wt.epm.structure;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.build.BuildableLink;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.build.EPMBuildHistory;
import wt.epm.build.EPMBuildRule;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.build.EPMDerivedRepRule;
import wt.epm.modelitems.ModelItem;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.fc.PersistenceHelper;
import wt.fc.collections.CollectionsHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.org.WTPrincipal;
import wt.part.QuantityUnit;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.StandardManager;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.VersionControlHelper;
import wt.vc.wip.WorkInProgressHelper;

/**
 * Server-side structure service. Each getImages variant returns a map from source document to a
 * list of sets of image documents, one set per build rule, and checks read access on every image
 * returned.
 */
public class EPMStandardStructureService extends StandardManager implements EPMStructureService, EPMSrvStructureService, Serializable
{
	
	@Override
	public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect) throws WTException
	{
		return getImages(inputCol,onlyDirect,null);
	}
	
	/**
	 * When appLimitation is given, only histories whose built document's master has that authoring
	 * application are followed. Empty input skips the query, and the map and access set stay
	 * empty.
	 */
	public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect, EPMAuthoringAppType appLimitation) throws WTException
    {
		WTKeyedMap map = new WTKeyedHashMap();
		if(inputCol.size()>0)
		{
			QuerySpec subQs = null;
			if(appLimitation != null)
			{
				subQs = new QuerySpec(EPMDocument.class);
				subQs.appendWhere(new SearchCondition(EPMDocument.class,"master>authoringApplication","=",appLimitation.toString()));
			}
			WTHashSet lastColls = (WTHashSet)EPMSrvStructureHelper.service.expand(inputCol, EPMDerivedRepHistory.class, "built", subQs,new NavigateCollectors.LinksObjects(new WTHashSet()));
			/**
			 * This is a filter to save only the most recent version of the built target.
			 */
			HashMap newColl = new HashMap();
			Iterator i = lastColls.persistableIterator();
			while(i.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)i.next();
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				
				EPMDocument key2 = (EPMDocument)histOb.getBuiltBy();
				Long idA = key.getBranchIdentifier();
				Long idB = key2.getBranchIdentifier();
				// Keeps one history per pair of built branch and builtBy branch. The key joins
				// both branch ids as text, so branches 12 and 34 give "1234".
				EPMDerivedRepHistory val = (EPMDerivedRepHistory)newColl.get(""+idA+idB);
				EPMDocument prevKey = null ;
				if(val == null)
					newColl.put(""+idA+idB,histOb);
				else
				{
					prevKey = (EPMDocument)val.getBuilt();
				}
				// A history replaces the stored one only when its built iteration series is
				// higher. The first history seen for a key is stored as is.
				if(prevKey != null && prevKey.getIterationIdentifier().getSeries().lessThan(key.getIterationIdentifier().getSeries()) )
				{
					newColl.put(""+idA+idB,histOb);
				}
				
			}

			/**
			 * Here we reduce the collection to the most recent history encountered.
			 */
			WTKeyedHashMap	result = new WTKeyedHashMap(newColl.values().size(),2);
			Iterator resultColls = newColl.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();		  
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				result.put(key,histOb);
			}
			/**
			 * If an image (epmDoc) is a working copy, the original copy is removed when it is checked out
			 * by the current principal, otherwise the working copy itself is removed.
			 */
		
			WTPrincipal wtp =  SessionHelper.manager.getPrincipal();
			// This reads newColl but removes from result. Removing a document that is not a key
			// does nothing.
			resultColls = newColl.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();
				EPMDocument key = (EPMDocument)histOb.getBuilt();
				if(WorkInProgressHelper.isWorkingCopy(key))
				{
					if(WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						// The current principal's working copy stays and its original is dropped.
						// A working copy held by someone else is dropped instead.
						result.remove((EPMDocument)WorkInProgressHelper.service.originalCopyOf(key));
					}
					else
					{
						result.remove(key);
					}
				}
			}


			/**
			 * result is the relation(set) of authoring-doc and derived doc
			 * Here we reorder and build a nested map for return
			 */
			WTKeyedMap finalresult = new WTKeyedHashMap();
			resultColls=result.values().iterator();
			while(resultColls.hasNext())
			{
				EPMDerivedRepHistory histOb = (EPMDerivedRepHistory)resultColls.next();
				// The onlyDirect filter applies only here, after versions and working copies are
				// reduced.
				if(onlyDirect && ! histOb.isDirect())
				continue;
				// Builds a nested map: builtBy document, then build rule id, then the set of built
				// documents.
				HashMap buildByHash = (HashMap) finalresult.get((EPMDocument)histOb.getBuiltBy());
				if(buildByHash == null)
				{
					buildByHash = new HashMap();
					finalresult.put((EPMDocument)histOb.getBuiltBy(),buildByHash);
				}
				WTHashSet temp = (WTHashSet) buildByHash.get(histOb.getBuildRuleID());
				if(temp == null)
				{
					
					temp =new WTHashSet();
					buildByHash.put(histOb.getBuildRuleID(),temp);
				}
				temp.add((EPMDocument)histOb.getBuilt());
			}
			
			/**
			 * final transform the map to a final result
			 */
			Iterator keySet = finalresult.wtKeySet().persistableIterator();
			while(keySet.hasNext())
			{
				EPMDocument key =(EPMDocument)keySet.next();
				HashMap buildByHash = (HashMap) finalresult.get(key);
				ArrayList values=new  ArrayList();
				// Sorting the rule ids fixes list order by ascending id. The ids must be non-null
				// and mutually comparable, or TreeSet throws.
				TreeSet ts = new TreeSet(buildByHash.keySet());
				Iterator isk = ts.iterator();
				while(isk.hasNext())
					values.add(buildByHash.get(isk.next()));
				map.put(key,values);
			}
		}
		/**
		 * Access check
		 */
		WTHashSet checkColl = new WTHashSet();
		Iterator keySet = map.wtKeySet().persistableIterator();
		while(keySet.hasNext())
		{
			EPMDocument key =(EPMDocument)keySet.next();
			List docVec = (List)map.get(key);
			for(int i=0;i<docVec.size();i++)
			{
				checkColl.addAll((WTHashSet)docVec.get(i));
			}
		}
		// Runs over every image in the returned lists, whichever branch built the map.
		AccessControlHelper.manager.checkAccess(checkColl,AccessPermission.READ);
		return map;
     }//end getImages
 
    @Override
    public WTKeyedMap getImages(WTCollection inputCol,boolean onlyDirect, boolean includeHangingItems) throws WTException
    {
    	// Starts from the history-based images with no application limit. Rules are consulted only
    	// when includeHangingItems is true.
    	WTKeyedMap map = getImages(inputCol, onlyDirect);
    	if(includeHangingItems == false)
    		return map;
    	
		WTHashSet checkColl = new WTHashSet();
		// Collects input documents that have no history-based images. They are refreshed so the
		// latest-iteration test sees current state.
		Iterator it = inputCol.subCollection(EPMDocument.class, true).persistableIterator();
		while(it.hasNext())
		{
			EPMDocument doc = (EPMDocument)it.next();
			if(map.get(doc)==null)
				checkColl.add(doc);
		}
		CollectionsHelper.manager.refresh(checkColl);
		WTHashSet comColl = new WTHashSet();
		it= checkColl.persistableIterator();
		while(it.hasNext())
		{
			EPMDocument tmp = (EPMDocument)it.next();
			if(VersionControlHelper.isLatestIteration(tmp))
				comColl.add(tmp);
		}
		
		// If any such document is a latest iteration, the rule expansion runs over the whole
		// input, not just those documents.
		if(comColl.size()>0){
			WTHashSet lastColls = (WTHashSet)EPMSrvStructureHelper.service.expand(inputCol, EPMDerivedRepRule.class,"buildTarget",null, new NavigateCollectors.LinksObjects(new WTHashSet()));
			if(lastColls.size()>0)
			{
				WTPrincipal wtp =  SessionHelper.manager.getPrincipal();
				it  = lastColls.persistableIterator();
				while(it.hasNext())
				{
					EPMDerivedRepRule tmp = (EPMDerivedRepRule)it.next();
					EPMDocument key =(EPMDocument)tmp.getBuildTarget();
					// Drops rules whose target is an original checked out by the current
					// principal, and rules whose target is a working copy not checked out by them.
					// Only the principal's own working copy survives.
					if(!WorkInProgressHelper.isWorkingCopy(key)&& WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						it.remove();
						continue;
					}
					else if(WorkInProgressHelper.isWorkingCopy(key)&& !WorkInProgressHelper.isCheckedOut(key,wtp))
					{
						it.remove();
					}
				}
			}
			
			WTKeyedMap finalresult = new WTKeyedHashMap();
			it  = lastColls.persistableIterator();
			while(it.hasNext())
			{
				EPMDerivedRepRule histOb =(EPMDerivedRepRule)it.next();
				if(onlyDirect && ! histOb.isDirect())
				continue;
				
				EPMDocument buildBy = (EPMDocument) histOb.getBuildSource();
				HashMap buildByHash = (HashMap) finalresult.get(buildBy);
				if(buildByHash == null)
				{
					buildByHash = new HashMap();
					finalresult.put(buildBy,buildByHash);
				}
				// Rule-based sets are grouped by the rule's unique id, not by build rule id.
				WTHashSet temp = (WTHashSet) buildByHash.get(histOb.getUniqueID());
				if(temp == null)
				{
					temp =new WTHashSet();
					buildByHash.put(histOb.getUniqueID(),temp);
				}
				temp.add((EPMDocument)histOb.getBuildTarget());
			}
			
			it  = finalresult.wtKeySet().persistableIterator();
			while(it.hasNext())
			{
				EPMDocument key =(EPMDocument)it.next();
				HashMap buildByHash = (HashMap) finalresult.get(key);
				ArrayList values=new  ArrayList();
				TreeSet ts = new TreeSet(buildByHash.keySet());
				Iterator isk = ts.iterator();
				while(isk.hasNext())
				values.add(buildByHash.get(isk.next()));
				// This put replaces any history-based list already stored for the same source
				// document.
				map.put(key,values);
			}
		}
		/**
		 * Access check
		 */
		WTHashSet accessColl = new WTHashSet();
		Iterator keySet = map.wtKeySet().persistableIterator();
		while(keySet.hasNext())
		{
			EPMDocument key =(EPMDocument)keySet.next();
			List docVec = (List)map.get(key);
			for(int i=0;i<docVec.size();i++)
			{
				accessColl.addAll((WTHashSet)docVec.get(i));
			}
		}
    	
		AccessControlHelper.manager.checkAccess(accessColl,AccessPermission.READ);
		return map;
    }//get images

	@Override
	public WTKeyedMap getEPMMemberLinks (WTCollection partArray) throws WTException
    {
        WTKeyedHashMap map = new WTKeyedHashMap();
        Hashtable targetPartTable = new Hashtable();
        WTHashSet targetPartCollection = new WTHashSet();
        Iterator buildableLinkIterator = partArray.persistableIterator();
        while (buildableLinkIterator.hasNext())
        {
            BuildableLink buildableLink = (BuildableLink)buildableLinkIterator.next();
            // Links not marked as built have no source identification to match and are skipped.
            if (!BuildHelper.isMarkedAsBuilt(buildableLink))
                continue;
            BuildReference buildReference = buildableLink.getSourceIdentification();
            // A later link with the same key replaces the earlier one in the table. Its role A
            // part is added only once.
            Object tmp = targetPartTable.put(getKey(buildableLink.getRoleAObjectId(), buildReference), buildableLink);
           if (tmp == null) {
              targetPartCollection.add(buildableLink.getRoleAObjectRef());
          }
        }
        if (!targetPartTable.isEmpty())
        {
            targetPartCollection.inflate();
            WTHashSet buildHistCollection = (WTHashSet)EPMSrvStructureHelper.service.expand(targetPartCollection, EPMBuildHistory.class, "builtBy", null, new NavigateCollectors.Links(new WTHashSet()));
            WTValuedHashMap buildHistMap = new WTValuedHashMap();
            Iterator buildHistIterator = buildHistCollection.persistableIterator();
            while (buildHistIterator.hasNext())
            {
                EPMBuildHistory buildHist = (EPMBuildHistory)buildHistIterator.next();
                // Only build-structure histories are used. The part on role B is the target that
                // keys the table lookups.
                if (buildHist.isBuildStructureRole())
                {
                    buildHistMap.put(buildHist.getRoleAObject(), buildHist);
                    // The root model item of an EPM document maps to the same build history.
                    if (buildHist.getRoleAObject() instanceof EPMDocument) {
                        ModelItem modelItem = ((EPMDocument)buildHist.getRoleAObject()).getRootItem();
                        if (modelItem != null) {
                            buildHistMap.put(modelItem, buildHist);
                        }
                    }
                }
            }
            if (!buildHistMap.wtKeySet().subCollection(EPMDocument.class, true).isEmpty()) {
                WTCollection epmDocuments = buildHistMap.wtKeySet().subCollection(EPMDocument.class, true);
                QuerySpec querySpec = new QuerySpec(EPMMemberLink.class);
                // Suppressed and substitute member links never produce matches.
                querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "suppressed", "FALSE"), 0);  // suppressed is false
                querySpec.appendAnd();
                querySpec.appendWhere(new SearchCondition(EPMMemberLink.class, "substitute", "FALSE"), 0);  // substitute is false

                WTHashSet memberLinks = (WTHashSet)EPMSrvStructureHelper.service.expand(epmDocuments, EPMMemberLink.class, "uses", querySpec, new NavigateCollectors.Links(new WTHashSet()));
                Iterator memberLinksIterator = memberLinks.persistableIterator();
                while (memberLinksIterator.hasNext())
                {
                    EPMMemberLink memberLink = (EPMMemberLink)memberLinksIterator.next();
                    BuildableLink buildableLink = null;
                    EPMDocument leftSide = memberLink.getUsedBy();
                    EPMDocumentMaster rightSide = (EPMDocumentMaster)memberLink.getUses();
                    EPMBuildHistory buildHistory = (EPMBuildHistory)buildHistMap.getPersistable( leftSide );
                    WTPart left = (WTPart)buildHistory.getRoleBObject();
                    double qtyAmount = memberLink.getQuantity().getAmount();

                    String id = null;
                    boolean defaultQty = false;
                    // A quantity of exactly 1 EA is identified by the used master's id. Any other
                    // quantity is identified by the member link's unique id.
                    if ((qtyAmount == 1.0) && (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA)))
                        defaultQty = true;
                    if (defaultQty) {
                        id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                    } else {
                        id = ""+memberLink.getUniqueLinkID();
                    }
                    // Forms the reference as "<EPMBuildRule class name>:<build rule id>" plus the
                    // id. For rule 5 and master 100 that is "wt.epm.build.EPMBuildRule:5" with
                    // "100".
                    BuildReference br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                    buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                    // On a miss, EA quantities retry with the master id alone. Other units retry
                    // with master id, "&&" and the unit, e.g. "100&&" followed by the unit text.
                    if (buildableLink == null)
                    {
                        if (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA))
                        {
                            id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                            br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                            buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                        }
                        else
                        {
                            id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId() + "&&" + memberLink.getQuantity().getUnit();
                            br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                            buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));
                        }
                    }
                    if (buildableLink != null)
                    {
                        // Several member links can map to the same buildable link and are gathered
                        // in one set.
                        WTHashSet targetSet = (WTHashSet)map.get(buildableLink);
                        if (targetSet == null)
                        {
                            targetSet = new WTHashSet();
                            map.put(buildableLink, targetSet);
                        }
                        targetSet.add(memberLink);
                    }
                }
            }
            // Root items of the documents are added so their child links are expanded along with
            // the model items keyed directly.
            if (!buildHistMap.wtKeySet().subCollection(ModelItem.class, true).isEmpty()) {
                WTHashSet modelItems = new WTHashSet(buildHistMap.wtKeySet().subCollection(ModelItem.class, true));
                Iterator epmDocIter = buildHistMap.wtKeySet().persistableIterator(EPMDocument.class, true);
                while (epmDocIter.hasNext()) {
                    EPMDocument tempDoc = (EPMDocument)epmDocIter.next();
                    if (tempDoc.getRootItem() != null) {
                        // Add Root Items
                        modelItems.add(tempDoc.getRootItem());
                    }
                }

                WTHashSet memberLinks = (WTHashSet)EPMSrvStructureHelper.service.expand(modelItems, ModelItemLink.class, "childMaster", null, new NavigateCollectors.Links(new WTHashSet()));
                Iterator memberLinksIterator = memberLinks.persistableIterator();
                while (memberLinksIterator.hasNext())
                {
                    ModelItemLink memberLink = (ModelItemLink)memberLinksIterator.next();
                    BuildableLink buildableLink = null;
                    ModelItem leftSide = memberLink.getParent();
                    ModelItemMaster rightSide = (ModelItemMaster)memberLink.getChildMaster();
                    // The root item was put into buildHistMap with its document's history, so this
                    // lookup finds that history.
                    EPMBuildHistory buildHistory = (EPMBuildHistory)buildHistMap.getPersistable( leftSide );
                    WTPart left = (WTPart)buildHistory.getRoleBObject();
                    double qtyAmount = memberLink.getQuantity().getAmount();

                    String id = null;
                    boolean defaultQty = false;
                    if ((qtyAmount == 1.0) && (memberLink.getQuantity().getUnit().equals(QuantityUnit.EA)))
                        defaultQty = true;
                    if (defaultQty) {
                        id = "" + PersistenceHelper.getObjectIdentifier(rightSide).getId();
                    } else {
                        id = ""+memberLink.getUniqueId();
                    }
                    BuildReference br = BuildReference.newBuildReference(EPMBuildRule.class.getName() + ":" + buildHistory.getBuildRuleID(), id);
                    // Model item links have no fallback lookup, so a miss leaves the link out of
                    // the map.
                    buildableLink = (BuildableLink)targetPartTable.get(getKey(PersistenceHelper.getObjectIdentifier(buildHistory.getRoleBObject()), br));

                    if (buildableLink != null)
                    {
                        WTHashSet targetSet = (WTHashSet)map.get(buildableLink);
                        if (targetSet == null)
                        {
                            targetSet = new WTHashSet();
                            map.put(buildableLink, targetSet);
                        }
                        targetSet.add(memberLink);
                    }
                }
            }
        }
        return map;
    }


}//end class
