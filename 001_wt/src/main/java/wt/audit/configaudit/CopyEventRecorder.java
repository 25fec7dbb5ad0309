/*
 * Records copy events for auditing. On top of the parent's audit records, it stores one
 * CopyEventInfo for each new-object identity that the event's copy delegate reports, linked to the
 * audit record it belongs to. persistEvent handles a single target and persistMultiObjectEvent a
 * collection. Each lets the parent create and insert the AuditRecord rows first, then builds the
 * CopyEventInfo rows against them and inserts those in one batch. Both run inside a Transaction
 * with access enforcement turned off, and the finally block restores the caller's enforcement flag
 * whether they return or throw. Externalization puts this class's own version number ahead of the
 * parent's stream.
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
import wt.audit.eventinfo.CopyEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.CopyEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

public class CopyEventRecorder extends DefaultAuditEventRecorder
        implements Externalizable {
	
	/**
	 * Class name passed to InvalidClassException when the stream's version does not match.
	 */
	private static final String CLASSNAME = CopyEventRecorder.class.getName();
    static final long serialVersionUID = 1L;
	   /**
	    * Written first by writeExternal and checked first by readExternal; its value equals the
	    * parent's OLD_FORMAT_VERSION_UID.
	    */
	   public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;
	    public void writeExternal(ObjectOutput output)
	        throws IOException {
	      // The stream holds this class's version followed by whatever the parent writes, which
	      // starts with the parent's own version, so readExternal must consume them in that order.
	      output.writeLong(EXTERNALIZATION_VERSION_UID);
	      super.writeExternal(output);
	    }

	    public void readExternal(ObjectInput input)
	        throws IOException, ClassNotFoundException {
	      long version = input.readLong();
	      // Only an exact match lets the parent read the rest; any other value ends
	      // deserialization with InvalidClassException.
	      if (version == EXTERNALIZATION_VERSION_UID) {
	    	  super.readExternal(input);
	      }
	      else {
	        String exceptionText = "Local class not compatible: stream classdesc externalizationVersionUID="
	                                + version
	                                + " local class externalizationVersionUID="
	                                + EXTERNALIZATION_VERSION_UID;
	        throw new InvalidClassException(CLASSNAME, exceptionText);
	      }  
	    }
	    
	    /**
	     * Returns the parent's AuditRecord only when the delegate is a
	     * CopyEventNotificationDelegate with at least one new identity; otherwise nothing is
	     * inserted and null is returned. Example: two new identities give one AuditRecord and two
	     * CopyEventInfo rows that both reference it.
	     */
	    protected AuditRecord persistEvent(KeyedEvent event)
	        throws WTException
	  {
	    WTCollection logEventForCopyObject = new WTArrayList();

	    Persistable eventTarget = (Persistable)event.getEventTarget();
	    if (logger.isInfoEnabled()) {
	      logger.info("=> CheckoutEventRecorder.persistEvent: " + event.getEventType() + ", object = " + AuditHelper.getOid(eventTarget));
	    }
	    Transaction t = new Transaction();
	    // setAccessEnforced returns the previous flag, which the finally block restores.
	    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
	    try
	    {
	      t.start();

	      StandardEventNotificationDelegate delegate = event.getEventNotificationDelegate(eventTarget, 2);
	      logger.info("Single Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + eventTarget.getClass() + "--\n" + delegate);
	      AuditRecord rtnAR = null;

	      if ((delegate instanceof CopyEventNotificationDelegate)) {
	        CopyEventNotificationDelegate copyDelegate = (CopyEventNotificationDelegate)delegate;
	        Locale wtLocale = WTContext.getContext().getLocale();
	        Iterator newIdentities = copyDelegate.getNewObjectIdentity().iterator();
	        // one audit record is shared by all copy infos of this event
	        if (newIdentities.hasNext()) {
	          // The parent inserts the record in its own Transaction, started inside this one. The
	          // record is created only once at least one identity exists, so an event with no new
	          // identities leaves no AuditRecord.
	          rtnAR = super.persistEvent(event);
	          while (newIdentities.hasNext()) { WTMessage wtMessage = (WTMessage)newIdentities.next();

	            CopyEventInfo cei = CopyEventInfo.newCopyEventInfo();
	            if (wtMessage != null)
	              cei.setNewObjectIdentity(wtMessage.getLocalizedMessage(wtLocale));
	            else {
	              // A null identity message is still recorded, with an empty identity string, so
	              // the number of CopyEventInfo rows matches the number of identities.
	              cei.setNewObjectIdentity("");
	            }
	            cei.setRecord(rtnAR);
	            // Each info takes the shared record's domain reference.
	            cei.setDomainRef(rtnAR.getDomainRef());
	            logEventForCopyObject.add(cei);
	          }
	        }
	      }

	      if (!logEventForCopyObject.isEmpty()) {
	        // All infos of this event go in one batch insert.
	        PersistentObjectManager.getPom().insert(logEventForCopyObject, null, null);
	      }
	      else if (logger.isDebugEnabled()) {
	        logger.debug("There isn't an Event Delegate entry for event '" + event.getEventKey() + "' " + "in service.properties, or no event " + "target.");
	      }

	      t.commit();
	      // Clearing t after commit tells the finally block not to roll back. Any exception before
	      // this point leaves t set and rolls back the whole transaction, including the parent's
	      // record.
	      t = null;

	      if (logger.isDebugEnabled()) {
	        logger.debug("   persistEvent - OUT: ");
	      }
	      return rtnAR;
	    }
	    catch (WTPropertyVetoException e)
	    {
	      throw new WTException(e);
	    } finally {
	      if (t != null) {
	        t.rollback();
	      }
	      SessionServerHelper.manager.setAccessEnforced(enforce);
	    }
	  }

	  /**
	   * Only targets whose delegate is a copy delegate with a non-empty identity list get audit
	   * records. When none qualify, an empty collection is returned and nothing is inserted.
	   */
	  protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection targetObjectCollection)
	    throws WTException
	  {
	    WTCollection logEventForCopyObject = new WTArrayList();
	    if (logger.isInfoEnabled()) {
	      logger.info("=> CopyEventRecorder.persistMultiObjectEvent: " + event.getEventType());
	    }
	    Transaction t = new Transaction();
	    boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
	    try
	    {
	      t.start();
	      WTCollection targets = null;
	      if (targetObjectCollection == null)
	      {
	    	  // A null collection means the targets are derived from the event target itself.
	    	  targets = AuditHelper.getTargetCollection(event.getEventTarget());
	      }
	      else {
	        targets = targetObjectCollection;
	      }
	      WTCollection copyCheckTargets = new WTArrayList();
	      for (Iterator localIterator1 = targets.persistableIterator(); localIterator1.hasNext(); ) { Persistable pe = (Persistable)localIterator1.next();
	        StandardEventNotificationDelegate delegate = event.getEventNotificationDelegate(pe, 2);

	        if (((delegate instanceof CopyEventNotificationDelegate)) && 
	          (!((CopyEventNotificationDelegate)delegate).getNewObjectIdentity().isEmpty())) {
	          copyCheckTargets.add(pe);
	        }
	      }

	      if (!copyCheckTargets.isEmpty()) {
	        // The parent returns the AuditRecords it inserted; below, each record's target
	        // reference is used to look up the delegate again for that object.
	        logEventForCopyObject = super.persistMultiObjectEvent(event, copyCheckTargets);
	        WTCollection copyCol = new WTArrayList();
	        Locale wtLocale = WTContext.getContext().getLocale();
	        Persistable targetObject = null;
	        for (Iterator localIterator2 = logEventForCopyObject.persistableIterator(); localIterator2.hasNext(); ) { Persistable pe = (Persistable)localIterator2.next();
	          AuditRecord ar = (AuditRecord)pe;
	          targetObject = ar.getTargetReference().getObject();
	          // A non-persistent target is only reported when debug logging is on, together with a
	          // stack dump; processing continues either way.
	          if ((!PersistenceHelper.isPersistent(targetObject)) && 
	            (logger.isDebugEnabled())) {
	            logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
	            logger.debug("        Object: " + targetObject);
	            logger.debug("        Use the following stack trace to determine why:");

	            Thread.dumpStack();
	          }

	          StandardEventNotificationDelegate delegate = event.getEventNotificationDelegate(targetObject, 2);
	          logger.info("Multi Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: " + targetObject.getClass() + "--\n" + delegate);

	          if ((delegate instanceof CopyEventNotificationDelegate))
	          {
	            CopyEventNotificationDelegate copyDelegate = (CopyEventNotificationDelegate)delegate;
	            // One CopyEventInfo for each identity, tied to the record for this target; a null
	            // message becomes an empty identity, as in persistEvent.
	            for (Iterator localIterator3 = copyDelegate.getNewObjectIdentity().iterator(); localIterator3.hasNext(); ) { WTMessage wtMessage = (WTMessage)localIterator3.next();
	              CopyEventInfo cei = CopyEventInfo.newCopyEventInfo();
	              if (wtMessage != null)
	                cei.setNewObjectIdentity(wtMessage.getLocalizedMessage(wtLocale));
	              else {
	                cei.setNewObjectIdentity("");
	              }
	              cei.setRecord(ar);
	              cei.setDomainRef(ar.getDomainRef());
	              copyCol.add(cei);
	            }
	          }
	        }

	        if (!copyCol.isEmpty()) {
	          PersistentObjectManager.getPom().insert(copyCol, null, null);
	        }
	        else if (logger.isDebugEnabled()) {
	          logger.debug("There isn't an Event Delegate entry for event '" + event.getEventKey() + "' " + "in service.properties, or no event " + "target.");
	        }

	      }

	      t.commit();
	      // As in persistEvent, clearing t keeps the finally block from rolling back the committed
	      // work.
	      t = null;

	      if (logger.isDebugEnabled()) {
	        logger.debug("   persistMultiObjectEvent - OUT: ");
	      }
	      return logEventForCopyObject;
	    }
	    catch (WTPropertyVetoException e)
	    {
	      throw new WTException(e);
	    } finally {
	      if (t != null) {
	        t.rollback();
	      }
	      SessionServerHelper.manager.setAccessEnforced(enforce);
	    }
	  }
}
