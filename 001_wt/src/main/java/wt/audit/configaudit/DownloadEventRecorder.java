/*
 * Records download audit events by adding download detail to the core audit records that the
 * superclass writes. Each override runs the superclass persistence inside one transaction, with
 * access enforcement switched off. For every target whose notification delegate is a download
 * delegate, it then inserts a DownloadEventInfo that carries the stream data filename and points
 * at the audit record and its domain. persistEvent handles one target, while
 * persistMultiObjectEvent walks the records the superclass returned and inserts the collected
 * infos in one batch. Externalization writes a format version ahead of the superclass fields, and
 * reading fails on any other version.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.DownloadEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.DownloadEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class DownloadEventRecorder extends DefaultAuditEventRecorder implements Externalizable
{
   private static final String RESOURCE = "wt.audit.configaudit.configauditResource";
   private static final String CLASSNAME = DownloadEventRecorder.class.getName();

   /**
    * @serial Included for serialization compatibility.
    */
   static final long serialVersionUID = 1;

   /**
    * Serialization Version UID
    */
   public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;

   /**
    * Write this object out to the specified stream using Externalizable interface.
    * @param output the stream to write to.
    * @exception java.io.IOException I/O failed.
    */
   public void writeExternal(ObjectOutput output) throws IOException
   {
      // Serialization format version number
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      // Serialize super class fields
      super.writeExternal(output);
   }

   /**
    * Read and initialize this object using Externalizable contract.
    * @param input the stream to read from.
    * @exception java.io.IOException I/O failed.
    * @exception java.lang.ClassNotFoundException A given class is unavailable.
    */
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
   {
      // Check Serialization format version number
      long version = input.readLong();
      // A mismatched version throws before any superclass field is read, so a stream in another
      // format is never partly applied to this object.
      if (version == EXTERNALIZATION_VERSION_UID)
      {
         // Deserialize super class fields
         super.readExternal(input);
      }
      else
      {
         throw new java.io.InvalidClassException(CLASSNAME,
            "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                  + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
   }

   /**
    * Based on superclass method
    */
   @Override
   protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection auditRecordCollection)
         throws WTException
   {
      if (logger.isInfoEnabled())
      {
         logger.info("=> DownloadEventRecorder.persistMultiObjectEvent: " + event.getEventType());
      }
      Transaction trs = new Transaction();
      // The earlier enforcement setting is kept in enforce and put back in finally, so the
      // caller's setting survives both a normal return and an exception.
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try
      {
         trs.start();
         // persist core info here
         AuditRecord auditRecord;
         // Core records are persisted first, so every AuditRecord already exists when a
         // DownloadEventInfo links to it through setRecord.
         auditRecordCollection = super.persistMultiObjectEvent(event, auditRecordCollection);
         int size = auditRecordCollection.size();
         // Each audit record adds at most one info object, so the record count is an upper bound
         // for this list.
         WTCollection extendedrecs = new WTArrayList(size);

         for (Iterator iter = auditRecordCollection.persistableIterator(); iter.hasNext();)
         {
            auditRecord = (AuditRecord) iter.next();
            // get a handle to the persistable object from the audit log object
            Persistable object = auditRecord.getTargetReference().getObject();
            // A non-persistent target is only reported, with a stack dump when debug logging is
            // on, and the loop still builds an info for it.
            if (!PersistenceHelper.isPersistent(object) && logger.isDebugEnabled())
            {
               logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
               logger.debug("        Object: " + object);
               logger.debug("        Use the following stack trace to determine why:");
               Thread.dumpStack();
            }

            // The delegate is looked up per target, because targets of one event can have
            // different delegates and only download delegates contribute an entry.
            StandardEventNotificationDelegate eventDelegate = event.getEventNotificationDelegate(object, 2);
            logger.info("Multi Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: "
                  + object.getClass() + "--\n" + eventDelegate);
            // populate what info you want based on target type and/or delegate type here
            if (eventDelegate instanceof DownloadEventNotificationDelegate)
            {
               DownloadEventInfo evInfo = DownloadEventInfo.newDownloadEventInfo();
               evInfo.setStreamDataFilename(((DownloadEventNotificationDelegate) eventDelegate)
                     .getStreamDataFilename());
               // provide rest of specific info here
               evInfo.setRecord(auditRecord);
               evInfo.setDomainRef(auditRecord.getDomainRef());
               extendedrecs.add(evInfo);
            }
         }
         // The list is empty when the superclass returned no records or no target had a download
         // delegate, and then no insert is issued.
         if (!extendedrecs.isEmpty())
         {
            PersistentObjectManager.getPom().insert(extendedrecs, null, null);
         }
         else
         {
            if (logger.isDebugEnabled())
            {
               logger.debug(
                     "There isn't an Event Delegate entry for event '" + event.getEventKey() + "' in service.properties, or no event target.");
            }
         }
         // Setting trs to null after commit stops finally from rolling back committed work. Any
         // exception before this point leaves trs set, so the core records and the infos are
         // rolled back together.
         trs.commit();
         trs = null;
         if (logger.isDebugEnabled())
         {
            logger.debug("   persistMultiObjectEvent - OUT: ");
         }
         return auditRecordCollection;
      }
      catch (WTPropertyVetoException pve)
      {
         // Veto exceptions from the info setters are rethrown as WTException, and finally still
         // rolls back the transaction.
         throw new WTException(pve);
      }
      finally
      {
         if (trs != null)
            trs.rollback();
         SessionServerHelper.manager.setAccessEnforced(enforce);
      }
   }

   /**
    * Based on superclass method
    */
   @Override
   protected AuditRecord persistEvent(KeyedEvent event) throws WTException
   {
      final Persistable object = (Persistable) event.getEventTarget();
      if (logger.isInfoEnabled())
      {
         logger.info("=> DownloadEventRecorder.persistEvent: " + event.getEventType() + ", object = "
               + AuditHelper.getOid(object));
      }
      Transaction trs = new Transaction();
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try
      {
         trs.start();
         // The delegate is resolved from the event target before the core record is written, and
         // it decides whether an info is added.
         StandardEventNotificationDelegate eventDelegate = event.getEventNotificationDelegate(object, 2);
         logger.info("Single Object Event Delegate for eventKey: " + event.getEventKey() + "; targetObject type: "
               + object.getClass() + "--\n" + eventDelegate);
         AuditRecord auditRecord = super.persistEvent(event);
         if (eventDelegate instanceof DownloadEventNotificationDelegate)
         {
            DownloadEventInfo evInfo = DownloadEventInfo.newDownloadEventInfo();
            evInfo.setStreamDataFilename(
                  ((DownloadEventNotificationDelegate) eventDelegate).getStreamDataFilename());
            evInfo.setRecord(auditRecord);
            evInfo.setDomainRef(auditRecord.getDomainRef());

            // A single info is inserted in the same transaction as its audit record, so the two
            // are committed or rolled back together.
            PersistentObjectManager.getPom().insert(evInfo, null, null);
         }
         trs.commit();
         trs = null;
         if (logger.isDebugEnabled())
         {
            logger.debug("   persistEvent - OUT: ");
         }
         return auditRecord;
      }
      catch (WTPropertyVetoException pe)
      {
         throw new WTException(pe);
      }
      finally
      {
         if (trs != null)
            trs.rollback();
         SessionServerHelper.manager.setAccessEnforced(enforce);
      }
   }
}
