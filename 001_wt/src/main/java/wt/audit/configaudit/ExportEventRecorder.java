package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import org.apache.log4j.Level;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.ExportEventInfo;
import wt.events.KeyedEvent;
import wt.events.eventNotificationDelegates.ExportEventNotificationDelegate;
import wt.events.eventNotificationDelegates.ProjectEventNotificationDelegate;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.folder.Folder;
import wt.folder.Foldered;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.sharing.DataSharingHelper;
import wt.inf.sharing.SharedContainerMap;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.session.SessionServerHelper;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * This class is used to capture audit events resultant from export and project events.
 * It implements the Externalizable interface so the event recorder object can be serialized.
 */
public class ExportEventRecorder extends DefaultAuditEventRecorder implements Externalizable
{
   private static final String CLASSNAME = ExportEventRecorder.class.getName();

   protected static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";


   /**
    * @serial Included for serialization compatibility.
    */
   static final long serialVersionUID = 1;

   /**
    * Serialization Version UID.
    */
   public static final long EXTERNALIZATION_VERSION_UID = 7497609042135736593L;

   /**
    * Write this object out to the specified stream using Externalizable interface.
    * @param output the stream to write to.
    * @exception java.io.IOException I/O failed.
    */
   public void writeExternal(ObjectOutput output) throws IOException
   {
      // Serialization format version ID.
      output.writeLong(EXTERNALIZATION_VERSION_UID);

      // Serialize super class fields.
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
      // Compare Serialization format version ID.
      long version = input.readLong();
      // The version check is the same as in writeExternal: a mismatch is rejected before any
      // superclass field is read.
      if (version == EXTERNALIZATION_VERSION_UID)
      {
         // Deserialize super class fields.
         super.readExternal(input);
      }
      else
      {
         throw new java.io.InvalidClassException(CLASSNAME,
                  "Local class not compatible: stream classdesc externalizationVersionUID=" + version
                           + " local class externalizationVersionUID="
                           + EXTERNALIZATION_VERSION_UID);
      }
   }

   /**
    * Persist a single audit record for this event.
    * @exception WTException
    */
   @Override
   protected AuditRecord persistEvent(KeyedEvent event) throws WTException
   {
      // The target is kept as Object and is not cast to Persistable. AuditHelper.getOid and
      // createExportEventInfo receive it as given.
      Object object = event.getEventTarget();
      if (logger.isInfoEnabled())
      {
         logger.info("=> ExportEventRecorder.persistEvent: " + event.getEventType() + ", object = "
                  + AuditHelper.getOid(object));
      }
      Transaction trs = new Transaction();
      // Audit writes run with access enforcement off. The previous setting is restored in finally
      // whether the call commits or fails.
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try
      {
         trs.start();
         StandardEventNotificationDelegate eventDelegate = event.getEventNotificationDelegate(object, 2);
         if (logger.isInfoEnabled())
         {
            logger.info("Single Object Event Delegate for eventKey: " + event.getEventKey()
                     + "; targetObject type: " + object.getClass() + "--\n" + eventDelegate);
         }
         AuditRecord auditRecord = super.persistEvent(event);
         // An ExportEventInfo is inserted only for export or project delegates.
         ExportEventInfo eventInfo = createExportEventInfo(object, eventDelegate, auditRecord);
         if (eventInfo != null)
            PersistentObjectManager.getPom().insert(eventInfo, null, null);

         trs.commit();
         // Nulling trs after commit is what stops the finally block from rolling back.
         trs = null;
         logger.debug("   persistEvent - OUT: ");
         return auditRecord;
      }
      catch (WTPropertyVetoException pve)
      {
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
    * Persist multiple audit records and optional event info
    * records when an event with multiple targets occurs.
    * @exception WTException
    */
   @Override
   protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection auditRecordCollection)
            throws WTException
   {
      if (logger.isInfoEnabled())
      {
         logger.info("=> ExportEventRecorder.persistMultiObjectEvent: " + event.getEventType());
      }
      Transaction trs = new Transaction();
      boolean enforce = SessionServerHelper.manager.setAccessEnforced(false);
      try
      {
         trs.start();
         AuditRecord auditRecord;
         // persist core info
         auditRecordCollection = super.persistMultiObjectEvent(event, auditRecordCollection);
         int size = auditRecordCollection.size();
         // At most one info object is added per audit record, so the record count bounds the final
         // size.
         WTCollection eventInfoRecs = new WTArrayList(size);

         for (Iterator iter = auditRecordCollection.persistableIterator(); iter.hasNext();)
         {
            auditRecord = (AuditRecord) iter.next();
            // get a handle to the persistable object from the audit log object
            Persistable object = auditRecord.getTargetReference().getObject();
            if (!PersistenceHelper.isPersistent(object) && logger.isDebugEnabled())
            {
               logger.debug("    *** Non-persistent target object found in " + getClass().getSimpleName());
               logger.debug("        Object: " + object);
               logger.debug("        Use the following stack trace to determine why:");
               Thread.dumpStack();
            }

            StandardEventNotificationDelegate eventDelegate = event.getEventNotificationDelegate(object, 2);
            if (logger.isInfoEnabled())
            {
               logger.info("Multi Object Event Delegate for eventKey: " + event.getEventKey()
                        + "; targetObject type: " + object.getClass() + "--\n" + eventDelegate);
            }
            // Only records with an export or project delegate contribute an entry.
            ExportEventInfo eventInfo = createExportEventInfo(object, eventDelegate, auditRecord);
            if (eventInfo != null)
               eventInfoRecs.add(eventInfo);
         }
         // This list is empty when there were no audit records or no record had an export or
         // project delegate.
         if (!eventInfoRecs.isEmpty())
         {
            PersistentObjectManager.getPom().insert(eventInfoRecs, null, null);
         }
         else
         {
            if (logger.isDebugEnabled())
            {
               logger.debug(
                        "There isn't an Event Delegate entry for event '" + event.getEventKey() + "' in service.properties, or no event target.");
            }
         }
         trs.commit();
         trs = null;
         logger.debug("   persistMultiObjectEvent - OUT: ");
         return auditRecordCollection;
      }
      catch (WTPropertyVetoException pve)
      {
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
    * Extract the relevant information from the event and delegate for an export audit event
    * and store in an ExportEventInfo object.
    * @param object - the target object
    * @param eventDelegate - the delegate containing event-specific information
    * @param auditRecord - the audit record the ExportEventInfo is attached to
    * @return an ExportEventInfo object containing the relevant information for the event,
    * or null for other delegate types
    */
   private ExportEventInfo createExportEventInfo(Object object,
            StandardEventNotificationDelegate eventDelegate, AuditRecord auditRecord)
            throws WTPropertyVetoException, WTException
   {
      // Stays null for other delegate types.
      ExportEventInfo eventInfo = null;
      // If this is an export event or a project event
      if ((eventDelegate instanceof ExportEventNotificationDelegate)
               || (eventDelegate instanceof ProjectEventNotificationDelegate))
      {
         eventInfo = ExportEventInfo.newExportEventInfo();
         String contextPathOfMaster = null;
         String exportedFromContextPath = null;
         String exportedFromFolderPath = null;
         String exportedFromWorkspace = null;
         WTContainerRef entityContainerRef = null, targetContainerRef = null;

         // get source container ref from the delegate
         if (eventDelegate instanceof ExportEventNotificationDelegate)
         {
            // Only export delegates carry a workspace name, so exportedFromWorkspace stays null
            // for project events.
            exportedFromWorkspace = ((ExportEventNotificationDelegate) eventDelegate).getWorkspaceName();
            entityContainerRef = ((ExportEventNotificationDelegate) eventDelegate).getSourceContainerRef();
         }
         else
         {
            entityContainerRef = ((ProjectEventNotificationDelegate) eventDelegate).getSourceContainerRef();
         }

         // get the container ref of the target object, if it is contained
         if (object instanceof WTContained)
            targetContainerRef = WTContainerHelper.getContainerRef((WTContained) object);

         // The master id is optional. When present, the master is re-read from the database, and
         // its context path is set only if it is WTContained.
         ObjectIdentifier oid = eventDelegate.getMasterID();
         if(oid != null)
         {
            Persistable refreshedMaster = (Persistable)PersistenceHelper.manager.refresh(oid);
            if (refreshedMaster instanceof WTContained)
            {
               contextPathOfMaster = WTContainerHelper.getDisplayPath(((WTContained)refreshedMaster).getContainerReference());
            }
         }

         if (logger.isDebugEnabled())
            logger.debug("Source container ref = " + entityContainerRef.getName());
         if (logger.isDebugEnabled())
            if (targetContainerRef != null)
               logger.debug("Target container ref " + targetContainerRef.getName());
            else
               logger.debug("Target container ref is null");

         // Three cases follow: shareable with different source and target containers, shareable
         // with the same container, and not shareable.
         if (DataSharingHelper.isShareable(object))
         {
            // if the object is sharable and the source and target container refs are different
            if (!entityContainerRef.equals(targetContainerRef))
            {
               if (logger.isDebugEnabled())
                  logger.debug("Object sharable, source and target containers different for  " + object);

               // then the object was obtained in sharing; must find the exported-from context
               QueryResult q = DataSharingHelper.service.getObjectMaps(object, null, 1);
               while (q.hasMoreElements())
               {
                  SharedContainerMap scm = (SharedContainerMap) q.nextElement();
                  // The first share map whose target container is the source container wins, and
                  // the loop stops there.
                  if (entityContainerRef.equals(scm.getTargetContainerRef()))
                  {
                     if (object instanceof Foldered)
                     {
                        // folder path is the folder that object was sourced from + object name
                        exportedFromFolderPath = ((Folder) scm.getTargetFolderRef().getObject()).getFolderPath() + "/" + eventDelegate.getObjectName();
                     }

                     exportedFromContextPath = WTContainerHelper.getDisplayPath(scm.getTargetContainerRef());

                     break;
                  }
               }

               // If no share map matched, the source container becomes the context and the folder
               // path stays null.
               if (exportedFromContextPath == null)
               {
                  if (logger.isDebugEnabled())
                     logger.debug("The target object " + object + " is not shared to the \"exported from\" context ");

                  // the obtained object is not shared to the exported from context
                  if (logger.isEnabledFor(Level.WARN))
                  {
                     logger.warn("The target object " + object
                              + " was obtained from a location other than in the exported from context, so the folder path cannot be determined.");
                  }

                  // assume object obtained from the exported from context,
                  // using the source container ref as the context
                  // folder path will be null for this case
                  exportedFromContextPath = WTContainerHelper.getDisplayPath(entityContainerRef);
               }
            }
            // if the object is sharable and the source and target container refs are the same;
            else
            {
               if (logger.isDebugEnabled())
                  logger.debug("Object sharable, source and target containers the same for  " + object);

               // With no target container, the context path stays null here while the folder path
               // is still taken from the delegate.
               if (targetContainerRef != null)
                  exportedFromContextPath = WTContainerHelper.getDisplayPath(targetContainerRef);

               exportedFromFolderPath = eventDelegate.getFolderPath();
            }
         }
         // if the object is not sharable
         else
         {
            if (logger.isDebugEnabled())
               logger.debug("Object not sharable for " + object);

            exportedFromContextPath = WTContainerHelper.getDisplayPath(entityContainerRef);

            // For objects that are not shareable, the folder path is only recorded when the source
            // and target containers match. Otherwise it stays null.
            if (entityContainerRef.equals(targetContainerRef))
            {
               exportedFromFolderPath = eventDelegate.getFolderPath();
            }
         }
         // All four values are set even when null, so the info row always reflects this event's
         // computation.
         eventInfo.setExportedFromWorkspace(exportedFromWorkspace);
         eventInfo.setContextPathOfMaster(contextPathOfMaster);
         eventInfo.setExportedFromContextPath(exportedFromContextPath);
         eventInfo.setExportedFromFolderPath(exportedFromFolderPath);
         // provide rest of specific info here, if any
         eventInfo.setRecord(auditRecord);
         eventInfo.setDomainRef(auditRecord.getDomainRef());
      }
      return eventInfo;
   }
}
