/*
 * Records share audit events and adds a ShareEventInfo with the delegate's opcode, the destination
 * context's display path and the destination folder path. For each audit record in a multi-object
 * event, or for the single target otherwise, the event is asked for a notification delegate. Only
 * a ShareEventNotificationDelegate produces an info row. Work runs in a Transaction with access
 * enforcement off, after the superclass has persisted the base records, and the old enforcement
 * setting is restored afterwards. The multi-object path caches container display paths for the
 * length of one call, so repeated destination containers are resolved only once.
 */
package wt.audit.configaudit;

import java.io.InvalidClassException;
import java.util.HashMap;
import java.util.Iterator;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.ShareEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.ShareEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 *
 * Audit Record Persister for (Multi-Object) Share Events.  Share events whose
 * delegate is a ShareEventNotificationDelegate will have extra ShareEventInfo
 * objects persisted.
 *
 */
public class ShareEventRecorder extends DefaultAuditEventRecorder implements java.io.Externalizable {

    /**
     * Names this class in the InvalidClassException raised by readExternal.
     */
    private static final String CLASSNAME = ShareEventRecorder.class.getName();

    /**
     * serialVersionUID used by java.io.Serializable interface
     **/
    static final long serialVersionUID = 1;

    /**
     * externalization version UID written by writeExternal
     **/
    public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;

    /**
     * constructors
     */
    public ShareEventRecorder() {
    }

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        // Writes the version uid ahead of the superclass state so readExternal can verify it
        // first.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
        long com_ptc_serialFormatUid = input.readLong();

        // Any uid other than the current one is rejected without reading the superclass state.
        if (com_ptc_serialFormatUid != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + com_ptc_serialFormatUid + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        super.readExternal(input);
    }

    /**
     * persists KeyEvent data in EventInfo table for Multi Object events
     * @param event - KeyedEvent
     * @param persistedObjects - WTCollection which has list of target objects
     */
    protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection persistedObjects) throws WTException {
        if (logger.isInfoEnabled()) {
            logger.info("=> ShareEventRecorder.persistMultiObjectEvent: " + event.getEventType());
        }

        /*
	     * cache of container display paths
	     */
    	HashMap containerPathMap = new HashMap();
 
        // The transaction covers both the superclass audit records and the info rows, so a failure
        // undoes both together.
        Transaction t = new Transaction();
        // The previous enforcement setting is saved here and put back in the finally block.
        boolean pvEnabled = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            t.start();

            // Base records come first because each ShareEventInfo must reference the record for
            // its target.
            WTCollection auditRecords = super.persistMultiObjectEvent(event, persistedObjects);
            Iterator persistedObjectIterator;
            persistedObjectIterator = auditRecords.persistableIterator();

            WTCollection eventInfoList = new WTArrayList();
            while (persistedObjectIterator.hasNext()) {
                AuditRecord record = (AuditRecord) persistedObjectIterator.next();
                WTReference auditTarget = record.getTargetReference();
                Persistable targetObject = auditTarget.getObject();

                // A target that is not persistent only triggers logging and a stack dump at debug
                // level. It is still processed like any other.
                if (!PersistenceHelper.isPersistent(targetObject)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
                        logger.debug("        Object: " + targetObject);
                        logger.debug("        Use the following stack trace to determine why:");
                        Thread.dumpStack();
                    }
                }

                // The delegate is looked up per target, so objects in one event can get different
                // delegate types, and only the share-type ones get info rows.
                StandardEventNotificationDelegate javaMailDelegate = event.getEventNotificationDelegate(targetObject, 2);

                if (logger.isInfoEnabled()) {
                    logger.info("Multi Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + targetObject.getClass() + "--\n" + javaMailDelegate);
                }

                // instanceof is false for null, so a target with no delegate is skipped.
                if (javaMailDelegate instanceof ShareEventNotificationDelegate) {
                    ShareEventInfo eventInfo = ShareEventInfo.newShareEventInfo();
                    String toFolderPath = ((ShareEventNotificationDelegate) javaMailDelegate).getToFolderPath();
                    WTContainerRef toWTContainerRef = ((ShareEventNotificationDelegate) javaMailDelegate).getToContainerRef();
                    eventInfo.setOpcode(((ShareEventNotificationDelegate) javaMailDelegate).getOpcode());

                    String displayPath = null;
                    if (toWTContainerRef != null) {
                    	
                    	/*
    	        	     * To reduce the number of queries to generate display paths, cache these.
    	        	     */
                    	displayPath =(String) containerPathMap.get(toWTContainerRef);
                    	// On a cache miss the path is computed once and stored, keyed by the
                    	// container reference.
                    	if(displayPath == null)
                    	{
                    		displayPath =  WTContainerHelper.getDisplayPath(toWTContainerRef);
                    		containerPathMap.put(toWTContainerRef, displayPath);
                    	}
                    
                    }
                    // Stays null when the delegate gives no destination container.
                    eventInfo.setToContextPath(displayPath);

                    //
                    // Add object name at tail end, so we know the location of the current object
                    // (and not of its container)
                    //
                    if (toFolderPath != null) {
                        // Appends the object name so the path names the object itself, e.g.
                        // "/Default/Docs" and "Part1" give "/Default/Docs/Part1". With no folder
                        // path the field is left unset.
                        eventInfo.setToFolderPath(toFolderPath + "/" + javaMailDelegate.getObjectName());
                    }

                    eventInfo.setRecord(record);
                    eventInfo.setDomainRef(record.getDomainRef());

                    eventInfoList.add(eventInfo);
                }
            }

            // Every info from the event goes into one insert, which is skipped when no target had
            // a share delegate.
            if (!eventInfoList.isEmpty()) {
                PersistentObjectManager.getPom().insert(eventInfoList, null, null);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("There isn't an Event Delegate entry for event '" + event.getEventKey() + "' in service.properties, or no event target.");
                }
            }

            t.commit();
            t = null;

            // Commit has already happened, so this is purely trace output.
            logger.debug("   persistMultiObjectEvent - OUT: ");
            return auditRecords;

        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);

        } finally {
            // After a successful commit t is null, so the rollback runs only when something
            // failed. Enforcement is then restored.
            if (t != null) {
                t.rollback();
            }
            SessionServerHelper.manager.setAccessEnforced(pvEnabled);
        }
    }

    /**
     * persists KeyEvent data in EventInfo table for Single Object events
     * @param event - KeyedEvent
     * @return record
     */
    protected AuditRecord persistEvent(KeyedEvent event) throws WTException {
        StandardEventNotificationDelegate javaMailDelegate = null;
        Persistable persistable = (Persistable) event.getEventTarget();

        if (logger.isInfoEnabled()) {
            logger.info("=> ShareEventRecorder.persistEvent: " + event.getEventType() + ", object = " + AuditHelper.getOid(persistable));
        }

        Transaction t = new Transaction();
        boolean pvEnabled = SessionServerHelper.manager.setAccessEnforced(false);
        try {

            t.start();
            // In the single-object path the display path is fetched directly, without the per-call
            // cache.
            javaMailDelegate = event.getEventNotificationDelegate(persistable, 2);
            logger.info("Single Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + persistable.getClass() + "--\n" + javaMailDelegate);

            AuditRecord record = super.persistEvent(event);
            ShareEventInfo eventInfo = null;
            if (javaMailDelegate instanceof ShareEventNotificationDelegate) {

                eventInfo = ShareEventInfo.newShareEventInfo();
                String toFolderPath = ((ShareEventNotificationDelegate) javaMailDelegate).getToFolderPath();
                WTContainerRef toWTContainerRef = ((ShareEventNotificationDelegate) javaMailDelegate).getToContainerRef();
                eventInfo.setOpcode(((ShareEventNotificationDelegate) javaMailDelegate).getOpcode());

                String displayPath = null;
                if (toWTContainerRef != null) {
                    displayPath = WTContainerHelper.getDisplayPath(toWTContainerRef);
                }
                eventInfo.setToContextPath(displayPath);

                //
                // Add object name at tail end, so we know the location of the current object
                // (and not of its container)
                //
                if (toFolderPath != null) {
                    eventInfo.setToFolderPath(toFolderPath + "/" + javaMailDelegate.getObjectName());
                }

                eventInfo.setRecord(record);
                eventInfo.setDomainRef(record.getDomainRef());
            }

            // eventInfo is still null here whenever the delegate was missing or was not a
            // ShareEventNotificationDelegate.
            if (eventInfo != null) {
                // Exactly one info row is inserted for the single target.
                PersistentObjectManager.getPom().insert(eventInfo, null, null);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("There isn't an Event Delegate entry for event '" + event.getEventKey() + "' in service.properties, or no event target.");
                }
            }

            t.commit();
            t = null;

            logger.debug("   persistEvent - OUT: ");
            // The base record is returned whether or not a share info was written.
            return record;

        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);

        } finally {
            if (t != null) {
                t.rollback();
            }
            SessionServerHelper.manager.setAccessEnforced(pvEnabled);
        }
    }
}
