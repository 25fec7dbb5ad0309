/*
 * Records audit events for team role assignments, where each target is a RolePrincipalMap, and
 * adds a ModifyTeamRoleEventInfo with the role and principal reference for each one.
 * determineAuditTarget makes the audit record point at the map's role holder rather than at the
 * map itself. The multi-object path pairs targets with the superclass's audit records by iteration
 * order. Externalization writes a version uid before the superclass state. Reading accepts the
 * current uid, an older class format, or a uid handed to the superclass. For non-current data read
 * from a PDSObjectInput it asks for the stored object to be rewritten.
 */
package wt.audit.configaudit;

import java.io.InvalidClassException;
import java.util.Iterator;

import wt.audit.AuditRecord;
import wt.audit.eventinfo.ModifyTeamRoleEventInfo;
import wt.events.KeyedEvent;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.org.WTPrincipalReference;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.team.RolePrincipalMap;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class TeamAuditMapEventRecorder extends DefaultAuditEventRecorder implements java.io.Externalizable
{
    
  
    /**
     * Resource file
     **/
    private final static String RESOURCE = "wt.audit.configaudit.configauditResource";

    /**
     * full name of class uses to prefix error msgs
     **/
    private final static String CLASSNAME = TeamAuditMapEventRecorder.class.getName();

    /**
     * serialVersionUID used by java.io.Serializable interface
     **/
    static final long serialVersionUID = 1;

    /**
     * externalization version UID written by writeExternal
     **/
    public static final long EXTERNALIZATION_VERSION_UID = 1291886413086335401L;

    /**
     Externalization version UID of previous serial format
     **/
    protected static final long OLD_FORMAT_VERSION_UID = -3700822673430725072L;

    /**
     * Read once when the class loads from the local property wt.audit.verbose, default false. Any
     * failure becomes ExceptionInInitializerError, which makes the class unusable.
     */
    private static final boolean VERBOSE;
    static
    {
      try
      {
        VERBOSE = wt.util.WTProperties.getLocalProperties().getProperty("wt.audit.verbose", false);
      }
      catch (Throwable throwable)
      {
        throwable.printStackTrace(System.err);
        throw new ExceptionInInitializerError(throwable);
      }
    }

    /**
     * constructors
     */
    public TeamAuditMapEventRecorder()
    {
    }

    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException
    {
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      super.writeExternal(output);
    }

    public void readExternal(java.io.ObjectInput input)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
      final long uid  =  input.readLong();
      // A top-level read: it is neither a superclass call nor a cooperative call, so any version
      // path below may apply.
      readVersion(this, input, uid, false, false);
    }

    protected boolean readVersion(TeamAuditMapEventRecorder persistable,
                                  java.io.ObjectInput       input,
                                  long                      uid,
                                  boolean                   superCall,
                                  boolean                   cooperativeCall)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
      // The current uid goes straight to the current-format reader, and no rewrite is requested.
      if (uid == EXTERNALIZATION_VERSION_UID)
      {
        return readVersion1291886413086335401L(input, uid, cooperativeCall);
      }

      final boolean result = readOldVersion(input, uid, superCall, cooperativeCall);
      // Data in any other format that came from a PDSObjectInput is flagged so the evolved blob
      // gets stored again in the current format.
      if (input instanceof wt.pds.PDSObjectInput)
      {
        wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
      }
      return result;
    }

      /**
     * Read older versions of this class, using the externalization approach from the time.
     **/
    private boolean readOldVersion(java.io.ObjectInput input,
                                   long                uid,
                                   boolean             superCall,
                                   boolean             cooperativeCall)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
      boolean result = true;
      // For OLD_FORMAT_VERSION_UID nothing more is read and true is returned.
      if (uid != OLD_FORMAT_VERSION_UID)
      {
        // A cooperative call expects this class's own uid, so an unknown uid here is a hard
        // incompatibility.
        if (cooperativeCall)
        {
          throw new InvalidClassException(CLASSNAME, "Local class not compatible" +
                            ": stream classdesc externalizationVersionUID=" + uid +
                            " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
        }

        // Otherwise the uid is handed to the superclass's version reader as its own format.
        result = super.readVersion(this, input, uid, false, false);
        // When the superclass accepted it and this is not a superclass call, a second uid follows
        // for this class's level, except after one specific uid. That second uid is read
        // cooperatively, so it must be the current uid or reading fails.
        if (result && !superCall && uid != -5926240337116637204L)
        {
          final long procLevelUid = input.readLong();
          readVersion(this, input, procLevelUid, false, true);
        }

      }
      return result;
    }

    protected WTCollection persistMultiObjectEvent(KeyedEvent event, WTCollection persistedObjects) throws WTException {
        java.lang.Object object1 = null;
        java.lang.Object object2 = null;
        java.lang.Object object3 = null;
        java.lang.Object object4 = null;
        java.lang.Object object5 = null;
        java.lang.Object object6 = null;
        WTCollection persistedRecord = null;
        final boolean debug_log = logger.isDebugEnabled();

        if (debug_log)
            logger.debug("=> ContainerMoveAuditEventRecorder.persistMultiObjectEvent: " + event.getEventType());

        Transaction Transaction1 = new Transaction();
        try {
          Transaction1.start();
          persistedRecord = super.persistMultiObjectEvent(event, persistedObjects);

          int targetSize = persistedRecord.size();
          // The record count is only used to size the list up front.
          WTCollection  participantPersisted = new WTArrayList(targetSize);
          WTCollection targetCollection = persistedObjects;
          // Without an explicit collection, targets come from the event itself: a map's key set,
          // or else the target cast to WTCollection.
          if (persistedObjects == null) {
            Object target = event.getEventTarget();
            if (target instanceof WTKeyedMap)
                targetCollection = ((WTKeyedMap) target).wtKeySet();
            else
                targetCollection = (WTCollection)target;
          }
          Iterator ptyIt = targetCollection.persistableIterator();
          Iterator auditIt = persistedRecord.persistableIterator();

          // Targets and audit records advance together, which relies on the superclass returning
          // one record per target in the same order. Fewer records would make auditIt.next()
          // throw.
          while (ptyIt.hasNext()){
              // Every target must be a RolePrincipalMap, or the cast fails and the transaction
              // rolls back.
              RolePrincipalMap pty = (RolePrincipalMap)ptyIt.next();
              AuditRecord record = (AuditRecord)auditIt.next();
              ModifyTeamRoleEventInfo eventInfo = ModifyTeamRoleEventInfo.newModifyTeamRoleEventInfo();
              eventInfo.setRole(pty.getRole());
              WTPrincipalReference principalRef = pty.getPrincipalParticipant();
              // With no principal participant, the reference is built from the object id of the
              // map's second role holder.
              if (principalRef == null) {
               principalRef = WTPrincipalReference.newWTPrincipalReference(pty.getWTRoleHolder2Reference().getObjectId());
              }
              eventInfo.setPoolMemberRef(principalRef);
              eventInfo.setRole(pty.getRole());
              eventInfo.setRecord(record);
              eventInfo.setDomainRef(record.getDomainRef());
              participantPersisted.add(eventInfo);
          }
          // All infos are inserted in one call inside the same transaction as the base records.
          PersistentObjectManager.getPom().insert(participantPersisted, null, null);
          Transaction1.commit();
          // A null transaction tells the finally block that commit succeeded, so no rollback is
          // needed.
          Transaction1 = null;
        }
        catch(WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }
        finally {
           if(Transaction1 != null)
               Transaction1.rollback();
        }

        if (debug_log) {
          logger.debug("   persistMultiObjectEvent - OUT: ");
        }

        return persistedRecord;
      }

    protected AuditRecord persistEvent(KeyedEvent event) throws WTException {

        java.lang.Object object1 = null;
        java.lang.Object object2 = null;
        java.lang.Object object3 = null;
        java.lang.Object object4 = null;
        java.lang.Object object5 = null;
        java.lang.Object object6 = null;
        java.lang.Object object7 = null;
        java.lang.Object object8 = null;
        AuditRecord persistedRecord = null;

        if (logger.isDebugEnabled()) {
            logger.debug("=> TeamAuditMapEventRecorder.persistEvent: " + event.getEventType());
        }

        Transaction Transaction1 = new Transaction();
        try {
          Transaction1.start();
          persistedRecord = super.persistEvent(event);
          // The single target must be a RolePrincipalMap. It is read after the base record exists,
          // so the info can reference that record.
          RolePrincipalMap pty = (RolePrincipalMap)event.getEventTarget();

          ModifyTeamRoleEventInfo eventInfo = ModifyTeamRoleEventInfo.newModifyTeamRoleEventInfo();
          eventInfo.setRole(pty.getRole());
          WTPrincipalReference principalRef = pty.getPrincipalParticipant();
          if (principalRef == null) {
           // Same fallback as the multi-object path: the second role holder's object id stands in
           // for a missing participant.
           principalRef = WTPrincipalReference.newWTPrincipalReference(pty.getWTRoleHolder2Reference().getObjectId());
          }
          eventInfo.setPoolMemberRef(principalRef);
          eventInfo.setRole(pty.getRole());
          eventInfo.setRecord(persistedRecord);
          eventInfo.setDomainRef(persistedRecord.getDomainRef());
          PersistentObjectManager.getPom().insert(eventInfo, null, null);
          Transaction1.commit();
          Transaction1 = null;
        }
        catch(WTPropertyVetoException wtpve) {
            throw new WTException(wtpve);
        }
        finally {
           if(Transaction1 != null)
               Transaction1.rollback();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("   TeamAuditMapEventRecorder.persistEven - OUT: ");
        }

        return persistedRecord;
    }

    /**
     * When given a RolePrincipalMap, returns its second role holder so the audit record points at
     * that. Any other object is returned unchanged.
     */
    protected Persistable determineAuditTarget(Persistable persistableAudit) {

      if (persistableAudit instanceof RolePrincipalMap) {
        persistableAudit = (Persistable) ((RolePrincipalMap)persistableAudit).getWTRoleHolder2();
      }

      return persistableAudit;
    }

    private boolean readVersion1291886413086335401L(java.io.ObjectInput input,
                                                    long                uid,
                                                    boolean             cooperativeCall)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
      // A cooperative call arrives after the superclass state was already read, so only a
      // non-cooperative call reads it here.
      if (!cooperativeCall)
      {
        super.readExternal(input);
      }
      return true;
    }

}
