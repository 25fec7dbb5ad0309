package wt.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.access.AccessControlHelper;
import wt.access.AccessControlServerHelper;
import wt.access.AccessControlled;
import wt.access.AccessPermission;
import wt.access.NotAuthorizedException;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.log4j.LogR;
import wt.session.SessionMgr;
import wt.util.WTException;

/**
 * A subclass must override one of the hasAccess forms. The list form calls the single-item form,
 * which throws by default.
 */
public abstract class ContentDownloadAccessDelegate {

	/**
	 * Null means no working-copy substitution. It must be set before the hasAccess calls to take
	 * effect.
	 */
	private WTValuedMap chToWorkingCopyMap = null;
	private static final String RESOURCE = "wt.content.contentResource";
	
	private static final Logger logger = LogR.getLogger( ContentDownloadAccessDelegate.class.getName() ); 

	
	/**
	 * Set workingCopy to contentHolder map. This will be used when performing 
	 * {@link ContentDownloadAccessDelegate#hasAccess(ApplicationData, ContentHolder[], ContentHolder)} 
	 * or {@link ContentDownloadAccessDelegate#hasAccess(List)}
	 * If workingCopy is involved, it will be replaced with original contentholder.
	 * @param chToWorkingCopyMap
	 */
	public void setCHtoWorkingCopyMap( WTValuedMap chToWorkingCopyMap ) {
		this.chToWorkingCopyMap = chToWorkingCopyMap;
	}
	
	/**
	 * Concrete implementation of ContentDownloadAccessDelegate can extend this method to provide 
	 * check to see if User has access to Download given {@link ApplicationData}. 
	 * Note: Access check should be done on all targetObjects / other param objects.
	 * @param appData 
	 * 		{@link ApplicationData} for which download access should be checked.
	 * @param targetObjects
	 * 		{@link ContentHolder[]] which are targetObjects for this {@link ApplicationData}
	 * @param contentHolder
	 * 		This is the {@link ContentHolder} which should be used while checking
	 * 		if user has permission to download content. e.g. for WTPart permission
	 * 		should be check on owner Master. 
	 * @return boolean true if user is allowed to download give appData false otherwise.
	 * @throws WTException
	 */
	public boolean hasAccess( ApplicationData appData, ContentHolder[] targetObjects, ContentHolder contentHolder )
	throws WTException {
		throw new WTException( "Default implementation of hasAccess should not be used. Instead override " +
							"hasAccess(Map<ApplicationData , Map<ContentHolder[], ContentHolder>> appDataToTargetObjMap)" );
	}
	
	
	/**
	 * Concrete implementation of ContentDownloadAccessDelegate can optionally extend this 
	 * method to provide check to see if User has access to Download given {@link ApplicationData}. 
	 * Note: Access check should be done on all targetObjects / other param objects.
	 * @param delegateInfoLst 
	 *		{@link List} of {@link ContentDownloadAccessDelegateInfo} for which access should be checked.
	 * @return WTKeyedMap with {@link ApplicationData} as key and Boolean as value. True value indicates
     * 		that the download access is granted for that appdata otherwise false. 
	 * 
	 */
	public WTKeyedMap hasAccess( List<ContentDownloadAccessDelegateInfo> delegateInfoLst ) throws WTException {	

		if( logger.isTraceEnabled() ) {
			logger.trace("ContentDownloadAccessDelegate.hasAccess: delegateInfoLst : " + delegateInfoLst);
		}
		
		WTKeyedMap appDataAccessMap = new WTKeyedHashMap();
		
		// Results are keyed by ApplicationData. If one appears twice in the list, the later
		// entry's result replaces the earlier one.
		for(ContentDownloadAccessDelegateInfo delegateInfo:delegateInfoLst) {
			ApplicationData appData = delegateInfo.getAppData();
			
			//call default implementation if this method is not implemented in subclasses
			boolean accessStatus = hasAccess(appData, delegateInfo.getTargetObjects(), delegateInfo.getGuardian());
			appDataAccessMap.put(appData, accessStatus);
			
		}
				
		return appDataAccessMap;
	}


	/**
	 * Checks access for a single {@link ApplicationData} and throws {@link NotAuthorizedException}
	 * if it is not granted.
	 */
	public final void checkAccess( ApplicationData appData, ContentHolder[] targetObjects, ContentHolder guardian )
	throws WTException {
		List<ContentDownloadAccessDelegateInfo> delegateInfoLst = new ArrayList<ContentDownloadAccessDelegateInfo>(1);
		delegateInfoLst.add(new ContentDownloadAccessDelegateInfo(appData, targetObjects, guardian));
		checkAccess(delegateInfoLst);
	}

	/**
	 * Throws {@link NotAuthorizedException} if access is not granted for any of the given entries.
	 */
	public final void checkAccess( List<ContentDownloadAccessDelegateInfo> delegateInfoLst ) throws WTException {

		if( logger.isTraceEnabled() ) {
			logger.trace("ContentDownloadAccessDelegate.checkAccess: delegateInfoLst : " + delegateInfoLst);
		}

		// Throws on the first denial. An empty list throws nothing. A null value in the returned
		// map would fail on unboxing.
		for(Boolean accessStatus : (Collection<Boolean>)(Collection)hasAccess(delegateInfoLst).values()) {
			if( !accessStatus ) {
				throw new NotAuthorizedException(null, RESOURCE, "65", (Object[])null);
			}
		}
	}


   /**
	 *  Checks whether the user may download the given {@link ApplicationData} of the given object.
	 *  
	 *  @param accessControlledObj  object associated with the {@link ApplicationData}.
	 *  @param appData the instance of the {@link ApplicationData} 
	 *  @return  if user has permission to download the content.
	 */
	protected boolean hasDownloadAccess( AccessControlled accessControlledObj, ApplicationData appData ) throws WTException {
		
		if( logger.isTraceEnabled() ) {
			logger.trace("ContentDownloadAccessDelegate.hasDownloadAccess: accessControlledObj : " + 
						  accessControlledObj + " appData : " + appData);
		}
		Map<ApplicationData, AccessControlled> appDataToAccessControlledMap = new HashMap<ApplicationData, AccessControlled>();
		appDataToAccessControlledMap.put(appData, accessControlledObj);
		WTKeyedMap accessMap = hasDownloadAccess( appDataToAccessControlledMap );
		
		// Unboxing throws NullPointerException if the map holds no entry for appData. That can
		// happen when its object resolves to nothing for the download check.
		return (Boolean)accessMap.get(appData);
	}
	
	
	/**	
	 *  Checks DOWNLOAD permission for primary, secondary and multi primary content of {@link ContentHolder}s
	 *  and READ permission for all other entries.
	 *  
	 *  @param appDataToAccessControlledMap  {@link Map} of  <ApplicationData, AccessControlled>
	 *  @return WTKeyedMap with ApplicationData as key and Boolean true if user has permission to download the 
	 *  		content otherwise false.
	 */
	protected WTKeyedMap hasDownloadAccess( Map<ApplicationData, AccessControlled> appDataToAccessControlledMap )
	throws WTException {
	
		if( logger.isTraceEnabled() ) {
			logger.trace("ContentDownloadAccessDelegate.hasDownloadAccess: appDataToAccessControlledMap : " + 
						  appDataToAccessControlledMap);
		}
		
		WTKeyedMap appDataAccessMap = new WTKeyedHashMap();
	
		Map<ApplicationData, AccessControlled> appDataToObjMapForDownloadPermission = new HashMap<ApplicationData, AccessControlled>();
		Map<ApplicationData, AccessControlled> appDataToObjforReadPermission = new HashMap<ApplicationData, AccessControlled>();
		for(Map.Entry<ApplicationData, AccessControlled> currentEntry : appDataToAccessControlledMap.entrySet()) {
			
			AccessControlled accessControlledObj = currentEntry.getValue();			
			ApplicationData appData = currentEntry.getKey();
			// PRIMARY, SECONDARY and MULTI_PRIMARY content of a ContentHolder needs DOWNLOAD on
			// the resolved object. Every other role, and any non-holder, needs READ on the object
			// exactly as given.
			if(accessControlledObj instanceof ContentHolder) {
				if( logger.isDebugEnabled() ) {
					logger.debug("ContentDownloadAccessDelegate.hasDownloadAccess: ContentRole is : " + appData.getRole() + 
                                      " for AppData : " + appData);
				}
				
				if(appData.getRole().equals(ContentRoleType.PRIMARY) || appData.getRole().equals(ContentRoleType.SECONDARY) 
				        	|| appData.getRole().equals(ContentRoleType.MULTI_PRIMARY)) {
				    appDataToObjMapForDownloadPermission.put(appData, accessControlledObj);
				} else {
					appDataToObjforReadPermission.put(appData, accessControlledObj );
				}
			} else {
				appDataToObjforReadPermission.put(appData, accessControlledObj );
			}
		}
		
		// Only download-bound entries go through working-copy or holder substitution; READ entries
		// are never substituted.
		Map<ApplicationData, AccessControlled> appDataToObjForAccessCheckMapForDownloadPermission = getObjectsForAccessCheck(appDataToObjMapForDownloadPermission);
		if( logger.isDebugEnabled() ) {
			logger.debug("ContentDownloadAccessDelegate.hasDownloadAccess: appDataToObjforReadPermission : " + 
                       appDataToObjforReadPermission);

			logger.debug("ContentDownloadAccessDelegate.hasDownloadAccess: appDataToObjMapforDownloadPermission : " + appDataToObjMapForDownloadPermission);

			logger.debug("ContentDownloadAccessDelegate.hasDownloadAccess: appDataToObjForAccessCheckMapForDownloadPermission : " + 
                          appDataToObjForAccessCheckMapForDownloadPermission);
		}
		
		//First check download access on the objects that still need to be checked
		for(Map.Entry<ApplicationData, AccessControlled> currentEntry : appDataToObjForAccessCheckMapForDownloadPermission.entrySet()) {
			AccessControlled accessControlledObj = currentEntry.getValue();			
			ApplicationData appData = currentEntry.getKey();			
			// An entry that got no resolved object is skipped and gets no result in the returned
			// map.
			boolean hasAccess = AccessControlHelper.manager.hasAccess( accessControlledObj, 
		                  											   AccessPermission.DOWNLOAD);
			appDataAccessMap.put(appData, hasAccess);
			if( !hasAccess ) {
				//user doesn't have access to the object, log not authorized
				AccessControlServerHelper.manager.logNotAuthorized( accessControlledObj, 
																   SessionMgr.getPrincipal(), AccessPermission.DOWNLOAD);
			}
		}
		
		
		//Now check read access on the remaining objects
		for(Map.Entry<ApplicationData, AccessControlled> currentEntry : appDataToObjforReadPermission.entrySet()) {
			
			AccessControlled accessControlledObj = currentEntry.getValue();
			ApplicationData appData = currentEntry.getKey();
			boolean hasAccess = AccessControlHelper.manager.hasAccess( accessControlledObj, 
		                  											   AccessPermission.READ);
			appDataAccessMap.put(appData, hasAccess);
			if( !hasAccess ) {
				//user doesn't have access to the object, log not authorized
				AccessControlServerHelper.manager.logNotAuthorized( accessControlledObj, 
																   SessionMgr.getPrincipal(), AccessPermission.READ );
			}
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("ContentDownloadAccessDelegate.hasDownloadAccess: appDataAccessMap : " + appDataAccessMap);
		}
		
		return appDataAccessMap;
	}


	/**
	 * Get the objects which should be checked for Download access permission.
	 * Working copies known from the working copy map are replaced by their mapped object, all other
	 * objects are resolved through {@link ContentHelper#getContentHolderForAccessCheck}.
	 * @param appDataToAccessControlledMap 
	 * 		{@link Map} of  <ApplicationData, AccessControlled> for which the objects to check are needed.
	 * @return Map of <ApplicationData, AccessControlled> where value of ApplicationData is the {@link AccessControlled} which 
	 * 			which should be checked for download permission.   
	 * @throws WTException
	 */
	private Map<ApplicationData, AccessControlled> getObjectsForAccessCheck( 
							Map<ApplicationData, AccessControlled> appDataToAccessControlledMap ) 
	throws WTException {
		if( logger.isTraceEnabled() ) {
			logger.trace("ContentDownloadAccessDelegate.getObjectsForAccessCheck: appDataToObjMap : " + appDataToAccessControlledMap);
		}
		Map<ApplicationData, AccessControlled> appDataToObjForAccessCheckMap = new HashMap<ApplicationData, AccessControlled>();
		WTSet workingCopiesToReplace = new WTHashSet();
		
		//Gather all objects which are not in the working copy map
		for(Map.Entry<ApplicationData, AccessControlled> currentEntry : appDataToAccessControlledMap.entrySet()) {
			
			AccessControlled accessControlledObj = currentEntry.getValue();
			ApplicationData appData = currentEntry.getKey();	
			// A holder found in the working-copy map is replaced by its mapped object. All others
			// are resolved in one batch call below.
			if(chToWorkingCopyMap != null && chToWorkingCopyMap.containsKey(accessControlledObj) ) {
				//Replace workingCopy with primary
				appDataToObjForAccessCheckMap.put(appData, 
												  (AccessControlled)chToWorkingCopyMap.getPersistable((Persistable)accessControlledObj) );
			} else {
				workingCopiesToReplace.add(accessControlledObj);
			}
		}
		
		WTValuedMap chForAccessCheckMap = ContentHelper.getContentHolderForAccessCheck(workingCopiesToReplace);
		Set<WTValuedMap.WTValuedEntry> chToChForAccessMapEntrySet = (Set<WTValuedMap.WTValuedEntry>)(Set)chForAccessCheckMap.entrySet();
		for(WTValuedMap.WTValuedEntry currentEntry:chToChForAccessMapEntrySet) {
			AccessControlled accessControlledObj = (AccessControlled)currentEntry.getKeyAsPersistable();
			AccessControlled accessCheckObj = (AccessControlled)currentEntry.getValueAsPersistable();
			
			Set<Map.Entry<ApplicationData, AccessControlled>> appDataToObjSet = appDataToAccessControlledMap.entrySet();
			
			// Every ApplicationData whose object equals this key gets the same check object. Cost
			// grows with holders times entries.
			for(Map.Entry<ApplicationData, AccessControlled> currentEntryVal : appDataToObjSet) {
				AccessControlled accessControlledObj1 = currentEntryVal.getValue();
				ApplicationData appData = currentEntryVal.getKey();	
				if(accessControlledObj1.equals(accessControlledObj)) {
					appDataToObjForAccessCheckMap.put(appData, accessCheckObj);
				}
			}			
		}
		
		return appDataToObjForAccessCheckMap;
	}

    public static long[] getTargetIdArray(Persistable[] objs){

        // The ids come back in the same order and length as objs.
        long[] ids = new long[objs.length];
        for(int i = 0; i < objs.length; i++){
            ObjectIdentifier objId = PersistenceHelper.getObjectIdentifier(objs[i]);
            ids[i] = objId.getId();
        }

        return ids;
    }

}
