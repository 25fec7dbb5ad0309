/*
 * Records a workflow engine event as an audit record, plus one workflow-variable info row for each
 * variable whose value differs between the event's process data and the target's current context.
 * persistEvent reads the old variable list from the event data before the transaction starts.
 * Inside one transaction it stores the base record through the superclass and inserts the info
 * rows that point to that record, and it rolls everything back if anything throws before commit.
 * The remaining methods handle the externalized form: writeExternal puts this class's version
 * number before the superclass data, and readExternal dispatches on that number to the current
 * reader or to the old-format reader.
 */
package wt.audit.configaudit;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.audit.AuditHelper;
import wt.audit.AuditRecord;
import wt.audit.eventinfo.WorkflowVariableEventInfo;
import wt.events.KeyedEvent;
import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;
import wt.workflow.engine.ProcessData;
import wt.workflow.engine.WfEngineServiceEvent;
import wt.workflow.engine.WfExecutionObject;
import wt.workflow.engine.WfVariable;

public class WfVariableAuditEventRecorder
    extends DefaultAuditEventRecorder
    implements Externalizable
{
    private static final String                             RESOURCE                           = "wt.audit.configaudit.configauditResource";
    private static final String                             CLASSNAME                          = WfVariableAuditEventRecorder.class.getName();
    /**
     * Read once, when the class loads, from the local property wt.audit.verbose, defaulting to
     * false.
     */
    private static final boolean                            VERBOSE                            = initVerbose();

    static final long                                   serialVersionUID                   = 1;
    /**
     * External version UID for externalizable classes.
     */
    public static final  long                               EXTERNALIZATION_VERSION_UID        = 1291886413086335401L;

    /**
     * The old format version UID for externalizable classes.
     */
    protected static final long  OLD_FORMAT_VERSION_UID = -1544078386030236878L;

    private static boolean initVerbose()
    {
        boolean verbose = false;
        try
        {
            verbose = WTProperties.getLocalProperties().getProperty("wt.audit.verbose", false);
        }
        catch (Throwable t)
        {
            // A failure to read properties is printed and rethrown as ExceptionInInitializerError,
            // so the class fails to load rather than falling back to the default.
            t.printStackTrace(System.err);
            throw new ExceptionInInitializerError(t);
        }
        return verbose;
    }

    public void writeExternal (ObjectOutput output) throws  IOException
    {
        // The version goes first so readExternal can read it back before any superclass fields;
        // the two methods must keep this order.
        output.writeLong (EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    public void readExternal (ObjectInput input) throws IOException, ClassNotFoundException
    {
        long version = input.readLong();
        // Both flags are false because this is the top-level read, not a nested one.
        readVersion(this, input, version, false,false);
    }

    /**
     *
     * Method used to support Serializable compatibility between old and current formats
     **/
    protected boolean readVersion(WfVariableAuditEventRecorder object, ObjectInput input, long version, boolean isSuperCall,boolean isLocal) throws IOException, ClassNotFoundException
    {
        boolean superCallMade = false;
        if(version == EXTERNALIZATION_VERSION_UID){
            // The current version is followed directly by the superclass fields.
            superCallMade = readVersion1291886413086335401L(input, version,isLocal);
        }else {
            superCallMade = readOldVersion(input, version, isSuperCall,isLocal);
            // The rewrite request is only made when the stream is a PDSObjectInput; plain object
            // streams read the old format without it.
            if(input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return superCallMade;
    }

    private boolean readOldVersion(ObjectInput input, long version, boolean isSuperCall,boolean isLocal) throws IOException, ClassNotFoundException
    {
        boolean superCallMade = true;
        // This format holds nothing for this class, so nothing is read and true is returned,
        // telling the caller the superclass part is handled.
        if (version == OLD_FORMAT_VERSION_UID)
        {
            // The old format carries no fields of this class.
        }
        else
        {
            // isLocal is true only on the nested re-read below, so an unknown version there fails
            // with both numbers in the message.
            if (isLocal)
                throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream " + "classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);

            // Otherwise the number is treated as a superclass version and handed to the superclass
            // reader.
            superCallMade = super.readVersion(this, input, version, /*isSuperCall*/false,false);
            // Once the superclass has consumed the stream at the top level, the next long (except
            // after the one excluded version) is this class's own version, which is re-read with
            // isLocal true.
            if (superCallMade && !isSuperCall && version != -5926240337116637204L)
                readVersion(this, input, input.readLong(),false,true);
        }
        return superCallMade;
    }

    /**
     * Calls the base class to record the event, then records the workflow variables
     * whose values changed, and returns the record object.
     *
     * @param   event   the event to be recorded.
     * @return  the record object.
     */
    protected AuditRecord persistEvent(KeyedEvent event)
        throws WTException
    {
        final String METHOD = "persistEvent";

        if (logger.isDebugEnabled()) logger.debug("=> WfVariable." + METHOD + ": " + event.getEventType() + ", object = " + AuditHelper.getOid(event.getEventTarget()));

        // The casts require a WfEngineServiceEvent carrying ProcessData; any other event fails
        // here with ClassCastException.
        ProcessData data = (ProcessData) ((WfEngineServiceEvent) event).getEventData();
        WfVariable[] oldVar = data.getVariableList();

        // One transaction covers the base record and every info insert, so partial audit data is
        // never committed.
        Transaction transaction = new Transaction();
        try
        {
            transaction.start();
            AuditRecord record = super.persistEvent(event);

            WfVariable[] newVar = ((WfExecutionObject) event.getEventTarget()).getContext().getVariableList();
            // Entries are paired by index, and the loop runs over newVar's length, so oldVar must
            // list the same variables in the same order.
            for (int i = 0; i < newVar.length; i++)
            {
                if (logger.isInfoEnabled()) logger.info("     var = " + newVar[i].getName() + ", old value = " + oldVar[i].getValue() + ", new value = " + newVar[i].getValue());
                // For example, old 5 and new 5 are equal and skipped; null and null count as the
                // same; null and "x" differ and are recorded.
                if(!same(oldVar[i], newVar[i]))
                {
                    WorkflowVariableEventInfo info = WorkflowVariableEventInfo.newWorkflowVariableEventInfo();
                    info.setDomainRef(record.getDomainRef());
                    info.setName(newVar[i].getName());
                    info.setVarType(newVar[i].getTypeName());
                    // A null new value leaves the value unset, but the row still records the name
                    // and type.
                    if (newVar[i].getValue() != null)
                    {
                        info.setValue(newVar[i].getValue().toString());
                    }
                    info.setRecord(record);
                    PersistentObjectManager.getPom().insert(info, null, null);
                    if (logger.isInfoEnabled()) logger.info("         var info = " + AuditHelper.getOid(info));
                }
            }

            transaction.commit();
            // Clearing the reference marks success, so the finally block does not roll back a
            // committed transaction.
            transaction = null;

            if (logger.isDebugEnabled()) logger.debug("   " + METHOD + " - OUT: " + AuditHelper.getOid(record));

            return record;
        }
        catch(WTPropertyVetoException e)
        {
            // Veto exceptions from the info setters are wrapped so callers only handle
            // WTException.
            throw new WTException(e);
        }
        finally
        {
            // Any exception that escapes before commit leaves the transaction set, which undoes
            // the base record and the info rows.
            if (transaction != null)
                transaction.rollback();
        }
    }

    private boolean readVersion1291886413086335401L(ObjectInput input, long version,boolean isLocal) throws IOException, ClassNotFoundException
    {
        // When isLocal is true, the outer call has already read the superclass fields, so they are
        // only read on a top-level read.
        if (!isLocal)
        {
            super.readExternal(input);
        }
        return true;
    }
    private boolean same(Object o1, Object o2)
    {
        // Null-safe equality: two nulls are the same, and null against a non-null value is
        // different.
        return o1 != null ? o1.equals(o2) : o2 == null;
    }
}
