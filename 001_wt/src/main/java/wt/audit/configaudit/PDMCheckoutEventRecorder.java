/*
 * Records PDM checkout events for audit: after the parent persists the audit records, each record
 * whose target has a PDMCheckoutEventNotificationDelegate gets a PDMCheckoutEventInfo. That info
 * holds the original object's container display path, folder path and display identity. The
 * original is found by scanning the delegate's origToWorkingCopyMap for the entry whose value
 * resolves to the audited object. The single- and multi-object paths each run in their own
 * Transaction with access enforcement off; they commit on success, roll back otherwise and restore
 * the previous enforcement flag. Externalization writes a version long first and accepts only that
 * exact version on read.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Locale;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.PDMCheckoutEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.PDMCheckoutEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.folder.CabinetBased;
import wt.folder.FolderHelper;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessage;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;

public class PDMCheckoutEventRecorder extends DefaultAuditEventRecorder implements Externalizable {

	private static final String CLASSNAME = PDMCheckoutEventRecorder.class
            .getName();

	static final long serialVersionUID = 1L;
	   
	/**
	 * Must match the value read back in readExternal; any other value raises InvalidClassException
	 * instead of reading the parent's state.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 5807596333527518026L;
	   
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		// Written before the parent's data because readExternal checks it before reading anything
		// else.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
	   ClassNotFoundException {
		long version = input.readLong();
	    if (version == EXTERNALIZATION_VERSION_UID)
	    	super.readExternal(input);
	    else
	    	throw new InvalidClassException(CLASSNAME,
	          "Local class not compatible: stream classdesc externalizationVersionUID=" +
	                  version + " local class externalizationVersionUID=" +EXTERNALIZATION_VERSION_UID);
	}

	/**
	 * Bundle for the fallback identity message built when an object's display identity is not
	 * already a WTMessage.
	 */
	private static final String RESOURCE = "wt.events.eventNotificationDelegates.eventNotificationDelegatesResource";
	
     
    /**
     * This method will persist the PDMCheckoutEventInfo object target during 
     * the event only into disks
     * 
     */
    @Override
    protected WTCollection persistMultiObjectEvent(KeyedEvent e, WTCollection auditRecords) throws WTException {
        
    	if (this.logger.isInfoEnabled())
            this.logger.info("=> PDMCheckoutEventRecorder.persistMultiObjectEvent: " + e.getEventType());

        Persistable targetObject = null;
        StandardEventNotificationDelegate checkoutFromContextDelegate = null;
        WTValuedMap origToWorkingCopyMap = null;
        
        // Locale of the current context, used only to localize a non-WTMessage identity into the
        // parameter of the fallback message.
        Locale locale = WTContext.getContext().getLocale();
        Transaction tx = new Transaction();
        // Keeps the previous enforcement setting so finally can restore it after commit, rollback
        // or exception.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
         
        try {
            // Started before the parent persists, so the audit records and every info insert below
            // commit or roll back together.
            tx.start();

            WTCollection workingCollection = new WTArrayList();
            
            WTCollection result = super.persistMultiObjectEvent(e, auditRecords);
            if (result.size() > 0) {
                //get each AuditRecord
                Iterator i = result.persistableIterator();
                while (i.hasNext()) {
                    AuditRecord ar = (AuditRecord) i.next();
                    // Each audit record refers to the object it audits; that object is matched
                    // against the working copies in the map below.
                    targetObject = ar.getTargetReference().getObject();
                    //LOG: Warn developer of embedded non-persistent objects
                    if (!PersistenceHelper.isPersistent(targetObject)) {
                        // A non-persistent target only yields debug output and a stack dump; it is
                        // still processed.
                        if (logger.isDebugEnabled()) {
                            logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
                            logger.debug("        Object: " + targetObject);
                            logger.debug("        Use the following stack trace to determine why:");
                            Thread.dumpStack();
                        }
                    }
                    
                    // Looks up the delegate configured for this record's target; only a PDM
                    // checkout delegate carries the original-to-working-copy map.
                    checkoutFromContextDelegate = e.getEventNotificationDelegate(targetObject, 2); 
                    logger.info("Multi Object Event Delegate for eventKey: " + e.getEventKey() + "; targetObject type: "+targetObject.getClass()+"--\n" + checkoutFromContextDelegate);
                    //create PDMCheckoutEventInfo object only for PDM checkout event
                    if (checkoutFromContextDelegate instanceof PDMCheckoutEventNotificationDelegate) {
                            
                        PDMCheckoutEventInfo m = PDMCheckoutEventInfo.newPDMCheckoutEventInfo();
                        // Maps references to the original checked-out objects to references to
                        // their working copies.
                        origToWorkingCopyMap = ((PDMCheckoutEventNotificationDelegate) checkoutFromContextDelegate).getOrigToWorkingCopyMap();
                        // to get the original check-out object from the map -- it contains the context and page information of the original object
                        Persistable fromContext = null;
                        // Linear scan for the entry whose value resolves to this record's target;
                        // the first match wins. Example: with entries A→A' and B→B', a record
                        // targeting B' gives fromContext = B, and the scan stops there.
                        for (Iterator it=origToWorkingCopyMap.entrySet().iterator(); it.hasNext();){
                            WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) it.next();
                            WTReference origCheckoutRef = (WTReference) entry.getKey();
                            ObjectReference targetRef = (ObjectReference) origToWorkingCopyMap.get(origCheckoutRef);
                            // Compares the resolved working copy with the record's target using
                            // equals on the resolved objects.
                            if(targetRef.getObject().equals(targetObject)){
                                fromContext = (Persistable) origCheckoutRef.getObject();
                                break;
                            }
                        }
                        
                        String pdmCheckoutFromContextPath = null;
                        String pdmCheckoutFromFolderPath = null;
                        WTMessage pdmCheckoutObjectIdentity = null;
                        
                        // Without a match the info still gets its record and domain, but the three
                        // checkout fields stay unset and an error is logged.
                        if (fromContext != null){
                            // The casts require the original to be both WTContained and
                            // CabinetBased; another type throws ClassCastException and the whole
                            // transaction rolls back.
                            pdmCheckoutFromContextPath = WTContainerHelper.getDisplayPath(WTContainerHelper.getContainerRef((WTContained)fromContext));
                            pdmCheckoutFromFolderPath = FolderHelper.getFolderPath((CabinetBased)fromContext);
                            
                            LocalizableMessage display_identity = IdentityFactory.getDisplayIdentity(fromContext);
                            pdmCheckoutObjectIdentity = null;
                            // A WTMessage identity is stored as is; any other LocalizableMessage
                            // is localized now in the context locale and passed as the single
                            // parameter of key "1" in RESOURCE, so a WTMessage is what gets
                            // stored.
                            if (display_identity instanceof WTMessage) {
                                pdmCheckoutObjectIdentity = (WTMessage) display_identity;
                            } else {
                            	String[] parms;
                                parms = new String[] { display_identity
                                        .getLocalizedMessage(locale) };
                                pdmCheckoutObjectIdentity = new WTMessage(
                                        RESOURCE, "1", parms);
                            }
                            
                            m.setPDMCheckoutFromContextPath(pdmCheckoutFromContextPath);
                            m.setPDMCheckoutFromFolderPath(pdmCheckoutFromFolderPath);
                            m.setPDMCheckoutObjectIdentity(pdmCheckoutObjectIdentity);
                        }else
                            logger.error("The original PDM object not found for the working copy in origToWorkingCopyMap");
                        
                        // Record and domain are set whether or not the original was found, so
                        // every stored info points at its audit record.
                        m.setRecord(ar);
                        m.setDomainRef(ar.getDomainRef());
                        //insert the PDMCheckoutEventInfo object instance into disk
                        PersistentObjectManager.getPom().insert(m, null, null);
                    }
                }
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
            // Commit covers the parent's records and every info inserted in the loop; nulling tx
            // keeps finally from rolling back.
            tx.commit();
            tx = null;
            if (this.logger.isDebugEnabled())
                this.logger.debug("   persistMultiObjectEvent - OUT: ");

            // Returns the parent's records unchanged; the checkout infos are stored as a side
            // effect.
            return result;
        } catch (wt.util.WTPropertyVetoException ioe) {
                // A veto from one of the info setters is wrapped as WTException, and finally still
                // rolls back the transaction.
                throw new WTException(ioe);
            }finally {

            if (tx != null) tx.rollback();

            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }
    
    /**
     * This method will persist the PDMCheckoutEventInfo object target during 
     * the event only into disks for single object events
     * 
     */
    @Override
    protected AuditRecord persistEvent(KeyedEvent e) throws WTException {
    	// Read before the transaction starts; used only when the identity needs localizing.
    	Locale locale = WTContext.getContext().getLocale();      
    	// The cast requires a Persistable event target; anything else throws ClassCastException
    	// before the transaction starts.
    	Persistable targetObject = (Persistable) e.getEventTarget();
        if (this.logger.isInfoEnabled()) {
            this.logger.info("=> PDMCheckoutEventRecorder.persistEvent: " + e.getEventType() + ", object = " + AuditHelper.getOid(targetObject));
        }
        StandardEventNotificationDelegate checkoutFromContextDelegate = null;
                
        Transaction tx = new Transaction();
        // Enforcement is off for the delegate lookup, the parent's persist and the insert; the
        // previous value comes back in finally.
        boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
        
        AuditRecord ar = null;

        try {
        		tx.start();

            //get associated Event Delegate
        	checkoutFromContextDelegate = (StandardEventNotificationDelegate) e.getEventNotificationDelegate(targetObject, 2);
            logger.info("Single Object Event Delegate for eventKey: " + e.getEventKey() + "; targetObject type: "+targetObject.getClass()+"--\n" + checkoutFromContextDelegate);
            // The parent persists after the delegate lookup so that ar exists when the info is
            // linked to it.
            ar = super.persistEvent(e);
           
            PDMCheckoutEventInfo m;
            WTValuedMap origToWorkingCopyMap;

            // Only a PDM checkout delegate leads to an info object; for any other delegate only
            // the parent's audit record is stored.
            if (checkoutFromContextDelegate instanceof PDMCheckoutEventNotificationDelegate) {
                    
                m = PDMCheckoutEventInfo.newPDMCheckoutEventInfo();
                origToWorkingCopyMap = ((PDMCheckoutEventNotificationDelegate) checkoutFromContextDelegate).getOrigToWorkingCopyMap();
                // to get the original check-out object from the map -- it contains the context and page information of the original object
                Persistable fromContext = null;
                // Same search as the multi-object path: find the original whose working copy
                // equals this event's target, stopping at the first match.
                for (Iterator it=origToWorkingCopyMap.entrySet().iterator(); it.hasNext();){
                    WTKeyedMap.WTEntry entry = (WTKeyedMap.WTEntry) it.next();
                    WTReference origCheckoutRef = (WTReference) entry.getKey();
                    ObjectReference targetRef = (ObjectReference) origToWorkingCopyMap.get(origCheckoutRef);
                    if(targetRef.getObject().equals(targetObject)){
                        fromContext = (Persistable) origCheckoutRef.getObject();
                        break;
                    }
                }
                
                String pdmCheckoutFromContextPath = null;
                String pdmCheckoutFromFolderPath = null;
                WTMessage pdmCheckoutObjectIdentity = null;
                
                // Without a match the three checkout fields stay unset and the info is still
                // stored with its record and domain.
                if (fromContext != null){
                	pdmCheckoutFromContextPath = WTContainerHelper.getDisplayPath(WTContainerHelper.getContainerRef((WTContained)fromContext));
                	pdmCheckoutFromFolderPath = FolderHelper.getFolderPath((CabinetBased)fromContext);
                    
                    LocalizableMessage display_identity = IdentityFactory.getDisplayIdentity(fromContext);
                    pdmCheckoutObjectIdentity = null;
                    // A WTMessage identity is kept; anything else is localized in the context
                    // locale and wrapped in message "1" of RESOURCE.
                    if (display_identity instanceof WTMessage) {
                        pdmCheckoutObjectIdentity = (WTMessage) display_identity;
                    } else {
                    	String[] parms;
                        parms = new String[] { display_identity
                                .getLocalizedMessage(locale) };
                        pdmCheckoutObjectIdentity = new WTMessage(
                                RESOURCE, "1", parms);
                    }
                    
                    m.setPDMCheckoutFromContextPath(pdmCheckoutFromContextPath);
                	m.setPDMCheckoutFromFolderPath(pdmCheckoutFromFolderPath);
                	m.setPDMCheckoutObjectIdentity(pdmCheckoutObjectIdentity);
                }else
                	logger.error("The original PDMCheckout object not found for the working copy in origToWorkingCopyMap");
                		
                m.setRecord(ar);
                m.setDomainRef(ar.getDomainRef());

                // Stored by a single insert, since a single-object event produces at most one
                // checkout info.
                PersistentObjectManager.getPom().insert(m, null, null);
            }

            tx.commit();
            // Clearing tx marks the commit as done so finally skips the rollback.
            tx = null;

            if (this.logger.isDebugEnabled())
            this.logger.debug("   persistEvent - OUT: ");

            // Returns the audit record created by the parent, not the info object.
            return ar;
        } 
        catch (wt.util.WTPropertyVetoException ioe) {
            throw new WTException(ioe);
        } 
        finally {
            // Runs when commit was not reached, undoing the audit record and any info inserted
            // before the failure.
            if (tx != null) tx.rollback();

            SessionServerHelper.manager.setAccessEnforced(enforce);
        }
    }

}
