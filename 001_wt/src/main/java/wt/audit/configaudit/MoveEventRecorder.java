/*
 * Records move events for audit by adding a MoveEventInfo, which holds the source folder path,
 * next to an audit record. The inherited recorder persists the audit records first. An info object
 * is then added for each record whose target's notification delegate is a
 * MoveEventNotificationDelegate. The single-object path (persistEvent) and the multi-object path
 * (persistMultiObjectEvent) each run inside their own Transaction with access enforcement turned
 * off; they commit on success, and in finally they roll back if commit was not reached and restore
 * the previous enforcement flag. Externalization writes a version long ahead of the parent's state
 * and rejects any other version on read.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.MoveEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.MoveEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;

@SuppressWarnings("all")
public class MoveEventRecorder extends DefaultAuditEventRecorder implements Externalizable {
    private static final String RESOURCE = "wt.audit.configaudit.configauditResource";

    private static final String CLASSNAME = MoveEventRecorder.class.getName();
    
    static final long serialVersionUID = 1;

    /**
     * Written first by writeExternal and compared by readExternal; changing this value makes every
     * previously written stream fail with InvalidClassException.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;
   
   
    @Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// The version must precede the parent's data because readExternal reads it first to decide
		// whether to go on.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

    @Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		long version = input.readLong();
		// Only an exact match is accepted, with no path for older formats, so the parent's state
		// is read only for streams written with this same constant.
		if (version == EXTERNALIZATION_VERSION_UID)
			super.readExternal(input);
		else
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: "
							+ "stream classdesc externalizationVersionUID="
							+ version
							+ " local class externalizationVersionUID="
							+ EXTERNALIZATION_VERSION_UID);
	}
    /**
     * This method will persist the MoveEventInfo object target during 
     * the event only into disks
     * 
     */
    @Override
    protected WTCollection persistMultiObjectEvent(KeyedEvent e, WTCollection auditRecords) throws WTException {
        if (this.logger.isInfoEnabled())
            this.logger.info("=> MoveEventRecorder.persistMultiObjectEvent: " + e.getEventType());

        Persistable targetObject = null;
        StandardEventNotificationDelegate moveDelegate = null;
        
        // setAccessEnforced returns the prior setting, which finally restores, so the flag is put
        // back whether the body returns or throws.
        Transaction tx = new Transaction();
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
         
        try {
            // Started before the parent persists the records, so the parent's work and the inserts
            // below run under this transaction and roll back together when commit is not reached.
            tx.start();

            // Gathers the MoveEventInfo objects so that all of them are stored by one insert call
            // after the loop.
            WTCollection workingCollection = new WTArrayList();
            
            WTCollection result = super.persistMultiObjectEvent(e, auditRecords);
            if (result.size() > 0) {
                //get each AuditRecord
                Iterator i = result.persistableIterator();
                while (i.hasNext()) {
                    AuditRecord ar = (AuditRecord) i.next();
                    // Each audit record refers to the object it audits; the delegate lookup below
                    // is keyed on that object, not on the event target.
                    targetObject = ar.getTargetReference().getObject();
                    //LOG: Warn developer of embedded non-persistent objects
                    if (!PersistenceHelper.isPersistent(targetObject)) {
                        // A non-persistent target only produces debug output and a stack dump;
                        // processing still continues with that target.
                        if (logger.isDebugEnabled()) {
                            logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
                            logger.debug("        Object: " + targetObject);
                            logger.debug("        Use the following stack trace to determine why:");
                            Thread.dumpStack();
                        }
                    }
                    
                    // Asks the event for the delegate configured for this target; only a move
                    // delegate carries the from-folder path read below.
                    moveDelegate = e.getEventNotificationDelegate(targetObject, 2); 
                    logger.info("Multi Object Event Delegate for eventKey: " + e.getEventKey() + "; targetObject type: "+targetObject.getClass()+"--\n" + moveDelegate);
                    //create MoveEventInfo object only for move event
                    if (moveDelegate instanceof MoveEventNotificationDelegate) {
                            
                        // The info copies the delegate's source folder path and is linked to its
                        // audit record, taking that record's domain so both sit in the same
                        // domain.
                        MoveEventInfo m = MoveEventInfo.newMoveEventInfo();
                        m.setFromFolderPath(((MoveEventNotificationDelegate) moveDelegate).getFromFolderPath());
                        m.setRecord(ar);
                        m.setDomainRef(ar.getDomainRef());
                        
                        workingCollection.add(m);
                    }
                }
                // Insert only when at least one target had a move delegate; otherwise a debug
                // message is the only effect.
                if (!workingCollection.isEmpty()) {
                    PersistentObjectManager.getPom().insert(workingCollection, null, null);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("There isn't an Event Delegate entry for event '" + e.getEventKey() + "' in service.properties, or no event target.");
                    }
                }
            }
            else {//there is no event target
                if (logger.isDebugEnabled()) {
                    logger.debug("There isn't an Event Delegate entry for event '" + e.getEventKey() + "' in service.properties, or no event target.");
                }
            }
            tx.commit();
            // Nulling tx after commit tells the finally block not to roll back.
            tx = null;
            if (this.logger.isDebugEnabled())
                this.logger.debug("   persistMultiObjectEvent - OUT: ");

            // Returns the parent's records unchanged; the MoveEventInfo rows are stored as a side
            // effect.
            return result;
        } catch (wt.util.WTPropertyVetoException ioe) {
                // A veto from one of the info setters is wrapped so callers only see the declared
                // WTException, and finally still rolls back.
                throw new WTException(ioe);
            }finally {

            if (tx != null) tx.rollback();

            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }
    
    /**
     * This method will persist the MoveEventInfo object target during 
     * the event only into disks for single object events
     * 
     */
    @Override
    protected AuditRecord persistEvent(KeyedEvent e) throws WTException {
        // The cast requires a Persistable event target; any other target throws ClassCastException
        // before the transaction starts.
        Persistable targetObject = (Persistable) e.getEventTarget();
        if (this.logger.isInfoEnabled()) {
            this.logger.info("=> MoveEventRecorder.persistEvent: " + e.getEventType() + ", object = " + AuditHelper.getOid(targetObject));
        }
        StandardEventNotificationDelegate moveDelegate = null;
        
        Transaction tx = new Transaction();
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        
        AuditRecord ar = null;

        try {
            tx.start();

            //get associated Event Delegate
            moveDelegate = (StandardEventNotificationDelegate) e.getEventNotificationDelegate(targetObject, 2);
            logger.info("Single Object Event Delegate for eventKey: " + e.getEventKey() + "; targetObject type: "+targetObject.getClass()+"--\n" + moveDelegate);
            // The delegate is fetched before the parent persists the record, but the info is built
            // only afterwards so it can reference the new record.
            ar = super.persistEvent(e);
           
            MoveEventInfo m;

            if (moveDelegate instanceof MoveEventNotificationDelegate) {

                m = MoveEventInfo.newMoveEventInfo();

                m.setFromFolderPath(((MoveEventNotificationDelegate) moveDelegate).getFromFolderPath());
                m.setDomainRef(ar.getDomainRef());
                m.setRecord(ar);

                // Stored by a single insert, since a single-object event yields at most one
                // MoveEventInfo.
                PersistentObjectManager.getPom().insert(m, null, null);
            }

            tx.commit();
            tx = null;

            if (this.logger.isDebugEnabled())
            this.logger.debug("   persistEvent - OUT: ");

            return ar;
        } 
        catch (wt.util.WTPropertyVetoException ioe) {
            throw new WTException(ioe);
        } 
        finally {
            // Reached with tx still set only when commit did not run, so the record and any info
            // are undone together.
            if (tx != null) tx.rollback();

            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }
   

}
