package wt.audit.eventinfo;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Contract for audit event info objects. Each holds a reference to an audit record and a reference
 * to an event.
 */
public interface _EventInfo extends wt.fc.Persistable
{
    public static final String RECORD = "record";
    /**
     * These strings equal the literal property names that implementations pass to the datastore
     * and to veto events.
     */
    public static final String RECORD_REFERENCE = "recordReference";
    public static final String EVENT = "event";
    public static final String EVENT_REFERENCE = "eventReference";
    
    /**
     * Returns the reference to a record of the audit.
     * 
     * @return the reference to record info. 
     * 
     **/
    public wt.audit.AuditRecord getRecord ();
    
    /**
     * @return the recordReference.
     * 
     **/
    public wt.fc.ObjectReference getRecordReference ();
    
    /**
     * Sets the reference to a record of the audit.
     * 
     * @param record to set.
     * 
     **/
    public void setRecord ( wt.audit.AuditRecord record )
    throws WTPropertyVetoException, WTException;
    
    /**
     * @param recordReference to set.
     * 
     **/
    public void setRecordReference ( wt.fc.ObjectReference recordReference )
    throws WTPropertyVetoException;
    
    /**
     * Returns the event that corresponds with this audit record.
     * 
     **/
    public wt.audit.AuditRecord getEvent ();
    
    /**
     * @return the eventReference.
     * 
     **/
    public wt.fc.ObjectReference getEventReference ();
    
    /**
     * Sets the audit event associated with this info.
     * 
     * @param event to set.
     * 
     **/
    public void setEvent ( wt.audit.AuditRecord event )
    throws WTPropertyVetoException, WTException;
    
    /**
     * @param eventReference to set.
     * 
     **/
    public void setEventReference ( wt.fc.ObjectReference eventReference )
    throws WTPropertyVetoException;
    
    
}
