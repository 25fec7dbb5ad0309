/*
 * Records sent-to-print audit events, then stores one SentToPrintEventInfo per printed file, each
 * tied to its AuditRecord and that record's domain. For a single-object event the file list comes
 * from the event's notification delegate, but only when that delegate is a
 * SentToPrintEventNotificationDelegate. For a multi-object event the event target must be a
 * WTKeyedMap from each target object to its list of printed files. Both paths run in one
 * Transaction with access enforcement switched off. They call the superclass first so the records
 * exist, insert all infos as one batch, commit, and restore the previous enforcement setting in a
 * finally block. Externalization prefixes the superclass state with a version uid, and reading
 * rejects any other uid.
 */
package wt.audit.configaudit;

import java.io.InvalidClassException;
import java.util.Iterator;
import java.util.List;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.SentToPrintEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.SentToPrintEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.identity.IdentityFactory;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class SentToPrintEventRecorder extends DefaultAuditEventRecorder implements java.io.Externalizable {
  
    private static final long serialVersionUID = 1L;
    public static final long EXTERNALIZATION_VERSION_UID = 7435667029696553083L;

    //--------------------------------------------------------------------------
    // constructors
    //--------------------------------------------------------------------------
    public SentToPrintEventRecorder() {
    }
    
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {

        // The version uid goes ahead of the superclass state, so readExternal can check it before
        // reading anything else.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {

        long com_ptc_serialFormatUid = input.readLong();
        // A mismatched uid stops deserialization with InvalidClassException, and the superclass
        // state is left unread.
        if (com_ptc_serialFormatUid != EXTERNALIZATION_VERSION_UID) {
            throw new InvalidClassException(SentToPrintEventRecorder.class.getName(), "Local class not compatible: stream classdesc externalizationVersionUID=" + com_ptc_serialFormatUid + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }
        super.readExternal(input);
    }

    /**
     * We don't deal with Event Delegates for the WTKeyedMap; the files sent to print
     * are taken from the map entry of each target object.
     */
    protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection persistedObjects) throws WTException {

        // Read once and reused: besides logging, it gates the display-identifier lookup and the
        // message buffer, so those costs exist only at debug level.
        boolean debug = logger.isDebugEnabled();
        if (debug) {
            logger.debug("=> SentToPrintEventRecorder.persistMultiObjectEvent: " + event.getEventType());
        }

        Transaction t = new Transaction();
        // setAccessEnforced returns the prior setting, which the inner finally restores whether
        // the method returns or throws.
        boolean pvEnabled = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            t.start();

            //
            // For a Multi-object Event, persist the basic Audit Record
            //
            WTCollection auditRecords = super.persistMultiObjectEvent(event, persistedObjects);
            if (debug) {
                logger.debug("Number of AuditRecords created for Multi-Object Event of " + event.getEventKey() + ": " + auditRecords.size());
            }

            WTArrayList eventInfoList = null;
            String displayID = null;
            List printList = null;
            StringBuilder buf = null;
            Object eventTarget = event.getEventTarget();
            // Only a WTKeyedMap target produces event info. Any other target still keeps the
            // superclass audit records and only logs its class.
            if (WTKeyedMap.class.isInstance(eventTarget)) {
                WTKeyedMap targetWTKeyedMap = (WTKeyedMap) eventTarget;

                if (debug) {
                    logger.debug("Number of target objects in Multi-Object Event of " + event.getEventKey() + ": " + targetWTKeyedMap.size());
                }

                //
                // Loop through the AuditRecord objects resulting from the persistence of the Map
                //
                eventInfoList = new WTArrayList();
                // Walks the audit records rather than the map keys, and uses each record's target
                // object as the key into the map.
                Iterator auditIter = auditRecords.persistableIterator();
                while (auditIter.hasNext()) {

                    //
                    // Fill in the SentToPrintEventInfo objects for this AuditRecord
                    //
                    AuditRecord record = (AuditRecord) auditIter.next();
                    WTReference targetRef = record.getTargetReference();
                    Persistable targetObj = targetRef.getObject();

                    if (debug) {
                        // The display identifier is only used in log messages, so it is computed
                        // only at debug level.
                        displayID = IdentityFactory.getDisplayIdentifier(targetObj).toString();
                    }

                    //
                    // Get the list of files that were sent to print from this target object
                    //
                    printList = (List) targetWTKeyedMap.get(targetObj);
                    // A missing or empty file list for a target adds no info rows; its audit
                    // record stays as it is.
                    if (printList != null && !printList.isEmpty()) {
                        if (debug) {
                            buf = new StringBuilder();
                            // Picks singular or plural wording, e.g. size 3 gives "3 files were
                            // sent to print from target object ...".
                            if (printList.size() == 1) {
                                buf.append("1 file was ");
                            } else {
                                buf.append(printList.size()).append(" files were ");
                            }
                            buf.append("sent to print from target object " + displayID + " in Multi-Object Event " + event.getEventKey() + ":");
                        }

                        Iterator printIter = printList.iterator();
                        String[] eachFile = null;
                        while (printIter.hasNext()) {
                            // Each entry must be a String[] with at least four elements:
                            // representation name, file name, printer name, copies. For example,
                            // {"Default", "a.pdf", "P1", "2"} fills the four fields in that order.
                            eachFile = (String[]) printIter.next();
                            if (debug) {
                                buf.append("\n     [rep: <").append(eachFile[0]);
                                buf.append("> file: <").append(eachFile[1]);
                                buf.append("> printer: <").append(eachFile[2]);
                                buf.append("> copies: <").append(eachFile[3]).append(">]\n");
                            }

                            SentToPrintEventInfo eventInfo = SentToPrintEventInfo.newSentToPrintEventInfo();
                            eventInfo.setRepresentationName(eachFile[0]);
                            eventInfo.setRepresentationFileName(eachFile[1]);
                            eventInfo.setPrinterName(eachFile[2]);
                            eventInfo.setNumberOfCopies(eachFile[3]);
                            // Each info points back to the audit record of the target it came
                            // from, and takes the same domain as that record.
                            eventInfo.setRecord(record);
                            eventInfo.setDomainRef(record.getDomainRef());

                            eventInfoList.add(eventInfo);
                        }

                        if (debug) {
                            logger.debug(buf.toString());
                        }
                    } else {
                        if (debug) {
                            logger.debug("No file was sent to print from target object " + displayID + " in Multi-Object Event " + event.getEventKey());
                        }
                    }
                }

                // The infos from all targets are inserted together in one call, and the insert is
                // skipped entirely when none were built.
                if (!eventInfoList.isEmpty()) {
                    PersistentObjectManager.getPom().insert(eventInfoList, null, null);
                } else {
                    if (debug) {
                        logger.debug("No event info for target objects in Multi-Object Event " + event.getEventKey());
                    }
                }
            } else {
                if (debug) {
                    logger.debug("Not a valid event target for Multi-Object Event " + event.getEventKey() + "; event target class: " + eventTarget.getClass());
                }
            }

            // Nulling the transaction after commit tells the finally block not to roll back a
            // committed transaction.
            t.commit();
            t = null;

            if (debug) {
                logger.debug("   persistMultiObjectEvent - OUT: ");
            }

            return auditRecords;
        } catch (WTPropertyVetoException wtpve) {
            // Setter vetoes are rethrown as WTException, and the finally block then rolls back,
            // including the superclass records.
            throw new WTException(wtpve);
        } finally {
            // The nested finally restores access enforcement even if the rollback itself throws.
            try {
                if (t != null) {
                    t.rollback();
                }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(pvEnabled);
            }
        }
    }

    protected AuditRecord persistEvent(KeyedEvent event) throws WTException {

        StandardEventNotificationDelegate javaMailDelegate = null;
        Persistable persistable = null;

        boolean debug = logger.isDebugEnabled();
        // The single-object target must be a Persistable, or the cast fails before any transaction
        // starts.
        persistable = (Persistable) event.getEventTarget();

        if (debug) {
            logger.debug("=> SentToPrintEventRecorder.persistEvent: " + event.getEventType() + ", object = " + AuditHelper.getOid(persistable));
        }

        Transaction t = new Transaction();
        boolean pvEnabled = SessionServerHelper.manager.setAccessEnforced(false);
        try {
            t.start();

            // The delegate is fetched for the target before the base record is persisted. Its type
            // decides below whether any file info is written.
            javaMailDelegate = event.getEventNotificationDelegate(persistable, 2);

            if (debug) {
                logger.debug("Single Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + persistable.getClass() + "--\n" + javaMailDelegate);
            }

            //
            // Persist the basic Audit Record
            //
            AuditRecord record = super.persistEvent(event);

            //
            // Persist the SentToPrintEventInfo object(s)
            //
            SentToPrintEventInfo eventInfo = null;
            WTCollection eventInfoList = new WTArrayList();
            // isInstance is false for a null delegate, so a missing delegate takes the logging
            // branch and only the base record is kept.
            if (SentToPrintEventNotificationDelegate.class.isInstance(javaMailDelegate)) {

                // The delegate supplies the printed files as a list of the same four-element
                // String[] entries used in the multi-object path.
                List printList = (List) ((SentToPrintEventNotificationDelegate) javaMailDelegate).getFilesSentToPrint();
                Iterator printIter = printList.iterator();
                String[] eachFile = null;
                while (printIter.hasNext()) {
                    eachFile = (String[]) printIter.next();

                    eventInfo = SentToPrintEventInfo.newSentToPrintEventInfo();
                    eventInfo.setRepresentationName(eachFile[0]);
                    eventInfo.setRepresentationFileName(eachFile[1]);
                    eventInfo.setPrinterName(eachFile[2]);
                    eventInfo.setNumberOfCopies(eachFile[3]);
                    eventInfo.setRecord(record);
                    eventInfo.setDomainRef(record.getDomainRef());

                    eventInfoList.add(eventInfo);
                }

                //
                // Persist all the SentToPrintEventInfo objects.  This will
                // be a single object event whether multiple files were sent
                // to print or not.
                //
                if (!eventInfoList.isEmpty()) {
                    // All file infos for this one target are inserted together in one call.
                    PersistentObjectManager.getPom().insert(eventInfoList, null, null);
                } else {
                    if (debug) {
                        logger.debug("There isn't an Event Delegate entry for event '" + event.getEventKey() + "' in service.properties, or no event target.");
                    }
                }
            } else {
                if (debug) {
                    logger.debug((javaMailDelegate == null ? "null" : javaMailDelegate.getClass().getName()) + " isn't a valid Event Delegate for event '" + event.getEventKey() + "' in service.properties, or no event target.");
                }
            }

            t.commit();
            t = null;

            if (debug) {
                logger.debug("   persistEvent - OUT: ");
            }

            // The caller gets the base audit record, whether or not any file info was written.
            return record;
        } catch (WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        } finally {
            try {
                if (t != null) {
                    t.rollback();
                }
            } finally {
                SessionServerHelper.manager.setAccessEnforced(pvEnabled);
            }
        }
    }
}
