/*
 * Collects objects being deleted into a summary event, skipping working copies and capturing the
 * parent folder of each foldered target. A single object is wrapped into a one-element list so
 * both entry points share the collection path. That path splits targets into working copies, which
 * are only reported, and the rest. Each of the rest is registered in the global deleted-target map
 * and handed to the base class. Foldered targets not yet in targetIDs get their folder ID, path
 * and folder event set stored in targetFolderInfo, which the lookup methods read by target ID.
 */
package wt.events.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTStringSet;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.CabinetBased;
import wt.folder.Folder;
import wt.folder.FolderHelper;
import wt.notify.Notifiable;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class DeleteSummaryEvent extends StandardSummaryEvent implements Serializable {
	
	static final long serialVersionUID = 1;
	
	private static final String RESOURCE = "wt.events.summary.summaryResource";
	private static final String CLASSNAME = DeleteSummaryEvent.class.getName();

	private ArrayList transactionStack = new ArrayList();
	
        public ArrayList getTransactionStack() { return transactionStack; }
	
	public void setTransactionStack(ArrayList transactionStack) { this.transactionStack = transactionStack; }
	
	private WTHashSet targetIDs = new WTHashSet();
	
        public WTHashSet getTargetIDs() { return targetIDs; }
	
	public void setTargetIDs(WTHashSet targetIDs) { this.targetIDs = targetIDs; }
	
	/**
	 * Keyed by the deleted target's ObjectIdentifier; filled only for CabinetBased targets whose
	 * folder is Notifiable, so lookups for other targets return null.
	 */
	private HashMap<ObjectIdentifier, EventTargetFolderInfo> targetFolderInfo = 
									new HashMap<ObjectIdentifier, EventTargetFolderInfo>();
	
	
	/**
	 * Holds a deleted target's parent folder ID, folder path and the folder's event set, as read
	 * in collectEventTargetFolderInfos.
	 */
	public static final class EventTargetFolderInfo implements Serializable {
		
		static final long serialVersionUID = 1;
		
		private ObjectIdentifier oid = null;
		
		private String path = null;
		
		private WTStringSet eventSet = null;
		
		EventTargetFolderInfo( ObjectIdentifier oid, String path, WTStringSet eventSet ) {
			super();
			this.oid = oid;
			this.path = path;
			this.eventSet = eventSet;
		}
		
		public ObjectIdentifier getOid() { return oid; }
		
		public void setOid(ObjectIdentifier oid) { this.oid = oid; }

		public String getPath() { return path; }

		public void setPath(String path) { this.path = path; }

		public WTStringSet getEventSet() { return eventSet; }

		public void setEventSet(WTStringSet eventSet) {	this.eventSet = eventSet; }
		
	}
	
	
	/**
	 * Constructor - creates the event with its unique ID.
	 * 
	 * @param  eventID  Unique event identifier
	 */
	public DeleteSummaryEvent( String eventID ) {
		super( eventID ); 
	}

	/**
	 * DeleteSummaryEvent.getSummaryEvent - Retrieves the event,
	 * creating it if it does not already exist.
	 */
	public static DeleteSummaryEvent getSummaryEvent() 
		throws WTException {
		
		DeleteSummaryEvent event = 
			(DeleteSummaryEvent)StandardSummaryEvent.getSummaryEvent( 
				DeleteSummaryEvent.class );
		return event;
	}
	
	/**
	 * Contributes to the in-memory representation of the
	 * DeleteSummaryEvent one object at a time.
	 */
	public void contribute(Notifiable notifiable) throws WTException {
		// Wrapping the object into a one-element list routes single deletes through the same
		// filtering and folder lookup as batches.
		WTArrayList targets = new WTArrayList( 1 );
		targets.add(notifiable);
		contribute(targets);
	}
	
	/**
	 * Contributes a collection of notifiable objects to the
	 * event that is waiting to be sent.
	 */
	public void contribute( WTCollection target ) throws WTException {

		/*
			Multi-object version of the method for this event. Working copies are
			skipped, and the folder information of all foldered targets is
			collected together in a single pass.
		*/

		if ((target != null) && (!target.isEmpty())) {

			WTArrayList targetObjects = new WTArrayList();
			WTArrayList workCopyTargetObjects = new WTArrayList();

			// separate the work copies from the non-workcopies
			Iterator iterator = target.persistableIterator();
			while (iterator.hasNext()) {
				Persistable target_P = (Persistable) iterator.next();
				// Non-Notifiable persistables fall into neither list and are dropped without
				// notice; working copies go to a separate list so they can be reported but not
				// contributed.
				if (target_P instanceof Notifiable) {
					if ((target_P instanceof Workable) && WorkInProgressHelper.isWorkingCopy((Workable) target_P)) {
						workCopyTargetObjects.add(target_P);
					} else {
						targetObjects.add(target_P);
					}
				}
			}
			
			// print out work copy objects that were ignored...
			if ( !workCopyTargetObjects.isEmpty() ) {
				// Working copies are only logged, never contributed.
				printTargetObjects( getSummaryEvent(), workCopyTargetObjects, "Object(s) ignored from the" );
			}
			
			// ...now add the non-work copies
			ObjectIdentifier targetID = null;
			if (!targetObjects.isEmpty()) {

				WTArrayList folderedObjects = new WTArrayList();
		
				Persistable persitableObject;
				Iterator perItr = targetObjects.persistableCollection().iterator();
				while (perItr.hasNext()) {
					persitableObject = (Persistable) perItr.next();
					Notifiable notifiableObj = (Notifiable) persitableObject;
		
					targetID = getTargetID(notifiableObj);
					
					// Foldered targets already in targetIDs are left out of the folder lookup, so
					// a target that is already recorded is not looked up again.
					if (notifiableObj instanceof CabinetBased) {
						
						boolean containsEntry = false;
						
						if (targetID != null) {
							WTHashSet targetIDs = getTargetIDs();
							
							if (targetIDs != null) {
								containsEntry = targetIDs.contains(targetID);
							}
						}
						
						if (!containsEntry) {
							folderedObjects.add(notifiableObj);
						}
					}
					
					// Every non-working-copy target with an ID is added to the global
					// deleted-target map, whether it is foldered or not.
					if (targetID != null) {
						addToGlobalDeletedTargetMap(targetID);
					}
					
					super.contribute(notifiableObj);
				}
				
				// Folder lookups are batched into one pass over all foldered targets after the
				// loop.
				if (!folderedObjects.isEmpty()) {
					
					collectEventTargetFolderInfos(folderedObjects);
				}
			}
		} else {
			// A null or empty collection is passed straight to the base class.
			super.contribute(target);
		}
	}
	
	/**
	 * Reads the folder map and path map for all objects at once with access enforcement turned
	 * off, so folders the session cannot see are still found; the previous setting is restored in
	 * finally even if a lookup throws.
	 */
	private void collectEventTargetFolderInfos(WTCollection folderedObjects) throws WTException {
		
		boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
		
		try {
			WTValuedMap cabinetBasedFolderMap = FolderHelper.getCabinetBasedToFolderMap(folderedObjects);
			WTKeyedMap cabinetBasedPathMap = FolderHelper.getCabinetBasedToPathMap(folderedObjects);
			
			CabinetBased persistable = null;
			Iterator iter = folderedObjects.persistableCollection().iterator();
			
			while (iter.hasNext()) {
				persistable = (CabinetBased) iter.next();
				
				Folder folder = (Folder) cabinetBasedFolderMap.getPersistable(persistable);
				
				// Targets with no folder, or whose folder is not Notifiable, get no entry.
				if (folder != null && (folder instanceof Notifiable)) {
					
					ObjectIdentifier key = getTargetID(persistable);
					
					ObjectIdentifier folderId = PersistenceHelper.getObjectIdentifier(folder);
					String folderPath = (String) cabinetBasedPathMap.get(persistable);
					WTStringSet eventIds = ((Notifiable) folder).getEventSet();
					
					targetFolderInfo.put(key, new EventTargetFolderInfo(folderId, folderPath, eventIds));
				}
			}
			
		} finally {
			enforce = SessionServerHelper.manager.setAccessEnforced(enforce);
		}
	}
	
	public HashMap<ObjectIdentifier, EventTargetFolderInfo> getTargetFolderInfo() { return targetFolderInfo; }
	
	public EventTargetFolderInfo getTargetFolderInfo(ObjectIdentifier targetOid) {
		
		return targetFolderInfo.get(targetOid);
	}
	
	/**
	 * Returns null when the target has no recorded folder info; the path and event-set getters
	 * below follow the same rule.
	 */
	public ObjectIdentifier getTargetFolderOid(ObjectIdentifier targetOid) {
		
		EventTargetFolderInfo parentInfo = targetFolderInfo.get(targetOid);
		
		return parentInfo != null ? parentInfo.getOid() : null;
	}
	
	public String getTargetFolderPath(ObjectIdentifier targetOid) {
		
		EventTargetFolderInfo parentInfo = targetFolderInfo.get(targetOid);
		
		return parentInfo != null ? parentInfo.getPath() : null;
	}
	
	public WTStringSet getTargetFolderEventSet(ObjectIdentifier targetOid) {
		
		EventTargetFolderInfo parentInfo = targetFolderInfo.get(targetOid);
		
		return parentInfo != null ? parentInfo.getEventSet() : null;
	}
}
