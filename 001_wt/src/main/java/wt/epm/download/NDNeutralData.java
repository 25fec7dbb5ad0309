/*
 * Serves neutral data for a download from cached content. The documents and separate family tables
 * come from their cache handlers. The derived representation sets are built from the derived
 * representation histories of those documents. Ghost references are left unresolved, and the CAD
 * name stands as the ghost number.
 */
package wt.epm.download;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import wt.access.AccessControlHelper;
import wt.access.AccessPermission;
import wt.epm.EPMDocument;
import wt.epm.EPMGhostResolverBase;
import wt.epm.build.EPMDerivedRepHistory;
import wt.epm.download.cache.CacheBased;
import wt.epm.download.cache.document.DocumentCacheHandler;
import wt.epm.download.cache.familytable.FamilyTableCacheHandler;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.epm.ndi.EPMDerivedRepNeutralData;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNeutralData;
import wt.epm.ndi.impl.EPMNDDerivedRepSetImpl;
import wt.epm.structure.StructureServiceUtility;
import wt.epm.upload.EPMNDDump;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;

public class NDNeutralData extends CacheBased implements EPMNeutralData, EPMDerivedRepNeutralData 
{

	public Collection<EPMDocument> getDocuments() throws WTException 
	{
		final DocumentCacheHandler cacheHandler = (DocumentCacheHandler) getCacheHandler(DocumentCacheHandler.class);
		return cacheHandler.getDocuments();
	}

	public Collection<EPMSepFamilyTable> getFamilyTables() throws WTException 
	{
		final FamilyTableCacheHandler cacheHandler = (FamilyTableCacheHandler) getCacheHandler(FamilyTableCacheHandler.class);
		return cacheHandler.getFamilyTables();
	}

	public EPMGhostResolverBase.EPMGhostResolverDelegate getGhostResolverDelegate() throws WTException 
	{
		return new EPMGhostResolverBase.EPMGhostResolverDelegate() 
		{
			@Override
			public EPMGhostResolverBase.UserResolution getGhostResolution(EPMGhostResolverBase.GhostTuple ghostTuple) 
			{
				// Every ghost tuple gets DO_NOT_RESOLVE, whatever it holds.
				return EPMGhostResolverBase.UserResolution.DO_NOT_RESOLVE;
			}

			@Override
			public String getGhostNumber(EPMGhostResolverBase.GhostTuple tuple) throws WTException 
			{
				return tuple.getGhostCadName();
			}
		};
	}

	@Override
	public Collection<EPMNDDerivedRepSet> getDerivedRepresentationSets() throws WTException
	{
	       // Holds one EPMNDDerivedRepSetImpl per build rule id. Histories with rule ids 7, 7 and
	       // 9 end up in two sets, and the first of these holds two representations.
	       HashMap driverDocSetMap = new HashMap();
		// Histories are fetched for all cached documents in one call.
		WTHashSet derivedRepHistories = StructureServiceUtility.getDerivedRepHistoriesInSet(new WTArrayList(getDocuments()));
		WTHashSet setForCheckAccess  = new WTHashSet();
		Iterator it = derivedRepHistories.persistableIterator();
		
		while(it.hasNext()) {
			EPMDerivedRepHistory derivedRepHistory = (EPMDerivedRepHistory)it.next();
			setForCheckAccess.add(derivedRepHistory.getBuilt());
		}
		
		// READ is checked on the whole set of built documents in one call, before any set is
		// filled.
		AccessControlHelper.manager.checkAccess(setForCheckAccess, AccessPermission.READ);
		it = derivedRepHistories.persistableIterator();
		
		while(it.hasNext()) {
			EPMDerivedRepHistory derivedRepHistory = (EPMDerivedRepHistory)it.next();
			Long key = derivedRepHistory.getBuildRuleID();
			EPMNDDerivedRepSetImpl derivedRepDocSet = (EPMNDDerivedRepSetImpl)driverDocSetMap.get(key);
			
			if(derivedRepDocSet == null) {
				derivedRepDocSet = new EPMNDDerivedRepSetImpl();
				driverDocSetMap.put(key, derivedRepDocSet);
			}
			
			// The last argument passed below records whether READ access on the builder document
			// is held; the representation is added in either case.
			Persistable BuiltBy = derivedRepHistory.getBuiltBy();
			
			if(AccessControlHelper.manager.hasAccess(BuiltBy, AccessPermission.READ)) {
				derivedRepDocSet.addRepresentation((EPMDocument)derivedRepHistory.getBuilt(), (EPMDocument)derivedRepHistory.getBuiltBy(), derivedRepHistory.getAsStoredName(), derivedRepHistory.isDirect(), true);
			}else {
				derivedRepDocSet.addRepresentation((EPMDocument)derivedRepHistory.getBuilt(), (EPMDocument)derivedRepHistory.getBuiltBy(), derivedRepHistory.getAsStoredName(), derivedRepHistory.isDirect(), false);
			}
		}
		
		// The result is the map's values view, with one entry per distinct build rule id;
		// documents with no histories give an empty collection.
		return (Collection<EPMNDDerivedRepSet>)driverDocSetMap.values();
	}
	
    public void dump()
            throws WTException
    {
        // Writes this neutral data out through the static EPMNDDump.dump.
        EPMNDDump dump = new EPMNDDump(this);
        EPMNDDump.dump(this);
    }

}
