/*
 * Keeps an old and a new CAD name string together with references to an audit record and a project
 * audit event, and moves these four values through Java object streams and the persistence layer.
 * The record and event setters wrap an object in an ObjectReference and pass it to a validator,
 * which must succeed before the field is assigned. writeExternal for streams puts a version long
 * first and then the fields in a fixed order. readExternal reads that long, and readVersion uses
 * it to choose how to read the rest. The store and retrieve pair uses named columns for the same
 * four fields.
 */
package wt.audit.eventinfo;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.audit.AuditRecord;
import wt.audit.ProjectAuditEvent;
import wt.fc.ObjectReference;
import wt.introspection.PropertyDisplayName;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.util.WTPropertyVetoException;

public abstract class _CADNameChangeEventInfo extends wt.fc.Item implements wt.audit.eventinfo.EventInfo, Externalizable
{
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
    /**
     * Holds the concrete subclass name. It is returned by getConceptualClassname, used to look up
     * introspection info, and named in veto and incompatibility messages.
     */
    static final String CLASSNAME = CADNameChangeEventInfo.class.getName();
    public static final String OLD_CADNAME = "oldCADName";
    static int OLD_CADNAME_UPPER_LIMIT = -1;
    
    /**
     * @see wt.audit.eventinfo._CADNameChangeEventInfo#setOldCADName
     **/
    public String getOldCADName ()
    {
        return oldCADName;
    }
    
    /**
     * @see wt.audit.eventinfo._CADNameChangeEventInfo#getOldCADName
     **/
    public void setOldCADName ( String oldCADName )
    {
        this.oldCADName = oldCADName;
    }
    
    /**
     * Plain string with no validation, so it may be null; the setter assigns it directly.
     */
    String oldCADName;
    public static final String NEW_CADNAME = "newCADName";
    static int NEW_CADNAME_UPPER_LIMIT = -1;
    
    /**
     * @see wt.audit.eventinfo._CADNameChangeEventInfo#setNewCADName
     **/
    public String getNewCADName ()
    {
        return newCADName;
    }
    
    /**
     * @see wt.audit.eventinfo._CADNameChangeEventInfo#getNewCADName
     **/
    public void setNewCADName ( String newCADName )
    {
        this.newCADName = newCADName;
    }
    
    String newCADName;
    
    /**----
     *
     * Returns the reference to a record of the audit.
     * 
     * @return the reference to record info. 
     * 
     **/
    public AuditRecord getRecord ()
    {
        // Resolves the stored reference through getObject on each call and returns null only when
        // no reference has been set or a null one was read back.
        return ( recordReference != null ) ? ( AuditRecord )recordReference.getObject () : null;
    }
    
    /**----
     *
     * @return the recordReference.
     * 
     **/
    public ObjectReference getRecordReference ()
    {
        return recordReference;
    }
    
    /**----
     *
     * Sets the reference to a record of the audit.
     * 
     * @param record to set.
     * 
     **/
    public void setRecord ( AuditRecord record )
    throws WTPropertyVetoException, wt.util.WTException
    {
        // A null record becomes a null reference, which recordReferenceValidate rejects, so the
        // record cannot be cleared through this method.
        setRecordReference ( ( record == null ) ? null : ObjectReference.newObjectReference ( record ) );
    }
    
    /**----
     *
     * @param recordReference to set.
     * 
     **/
    public void setRecordReference ( ObjectReference recordReference )
    throws WTPropertyVetoException
    {
        // Validation runs before assignment, so a rejected reference throws and leaves the
        // previous value in place.
        recordReferenceValidate( recordReference );
        this.recordReference = recordReference;
    }
    
    /**----
     *
     * @param recordReference to validate.
     * 
     **/
    void recordReferenceValidate ( ObjectReference recordReference )
    throws WTPropertyVetoException
    {
        // First guard: a null reference, or one with no referenced class, is vetoed with message
        // key 22 from the introspection resource.
        if ( ( recordReference == null ) || ( recordReference.getReferencedClass () == null ) )
        {
            throw new WTPropertyVetoException ( "wt.introspection.introspectionResource", "22", new Object[] { new PropertyDisplayName ( CLASSNAME, "recordReference" ) }, new PropertyChangeEvent ( this, "recordReference", this.recordReference, this.recordReference ) );
        }
        // Second guard: a reference whose class is neither AuditRecord nor a subclass of it is
        // vetoed with key 35. The null checks repeat the first guard, which has already returned
        // on those cases.
        if ( ( recordReference != null ) && ( recordReference.getReferencedClass () != null ) && !( AuditRecord.class.isAssignableFrom ( recordReference.getReferencedClass () ) ) )
        {
            throw new WTPropertyVetoException ( "wt.introspection.introspectionResource", "35", new Object[] { new PropertyDisplayName ( CLASSNAME, "recordReference" ), "ObjectReference" }, new PropertyChangeEvent ( this, "recordReference", this.recordReference, this.recordReference ) );
        }
    }
    /**
     * Kept non-null by the setter path; deserialization and persistence reads assign it without
     * validation.
     */
    ObjectReference recordReference;
    
    /**----
     *
     * Returns the event that corresponds with this audit record.
     * 
     **/
    public wt.audit.ProjectAuditEvent getEvent ()
    {
        return ( eventReference != null ) ? ( wt.audit.ProjectAuditEvent )eventReference.getObject () : null;
    }
    
    /**----
     *
     * @return the eventReference.
     * 
     **/
    public ObjectReference getEventReference ()
    {
        return eventReference;
    }
    
    /**----
     *
     * Sets the audit event associated with this info.
     * @param event to set.
     * 
     **/
    public void setEvent ( wt.audit.ProjectAuditEvent event )
    throws WTPropertyVetoException, wt.util.WTException
    {
        // Mirrors setRecord: a null event leads to a veto from eventReferenceValidate instead of
        // clearing the field.
        setEventReference ( ( event == null ) ? null : ObjectReference.newObjectReference ( event ) );
    }
    
    /**----
     *
     * @param eventReference to set.
     * 
     **/
    public void setEventReference ( ObjectReference eventReference )
    throws WTPropertyVetoException
    {
        // Same order as for the record reference, so a rejected event reference leaves the old one
        // unchanged.
        eventReferenceValidate( eventReference );
        this.eventReference = eventReference;
    }
    
    /**----
     *
     * @param eventReference to validate.
     * 
     **/
    void eventReferenceValidate ( ObjectReference eventReference )
    throws WTPropertyVetoException
    {
        if ( ( eventReference == null ) || ( eventReference.getReferencedClass () == null ) )
        {
            throw new WTPropertyVetoException ( "wt.introspection.introspectionResource", "22", new Object[] { new PropertyDisplayName ( CLASSNAME, "eventReference" ) }, new PropertyChangeEvent ( this, "eventReference", this.eventReference, this.eventReference ) );
        }
        // Accepts only references whose class is ProjectAuditEvent or a subclass of it. Otherwise
        // the veto uses key 35, like the record check.
        if ( ( eventReference != null ) && ( eventReference.getReferencedClass () != null ) && !( ProjectAuditEvent.class.isAssignableFrom ( eventReference.getReferencedClass () ) ) )
        {
            throw new WTPropertyVetoException ( "wt.introspection.introspectionResource", "35", new Object[] { new PropertyDisplayName ( CLASSNAME, "eventReference" ), "ObjectReference" }, new PropertyChangeEvent ( this, "eventReference", this.eventReference, this.eventReference ) );
        }
    }
    ObjectReference eventReference;
    /**
     * Written as the first long of every stream form. readVersion compares it, and any other value
     * is sent to readOldVersion.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -2896117393310043742L;
    
    public String getConceptualClassname ()
    {
        return CLASSNAME;
    }
    
    public wt.introspection.ClassInfo getClassInfo ()
    throws wt.introspection.WTIntrospectionException
    {
        return wt.introspection.WTIntrospector.getClassInfo ( getConceptualClassname () );
    }
    
    public String getType ()
    {
        try
        {
            // Uses the introspected display name when class info is available.
            return getClassInfo ().getDisplayName ();
        }
        catch ( wt.introspection.WTIntrospectionException e )
        {
            // If introspection fails, falls back to the tail of the conceptual class name split at
            // '.'.
            return wt.util.WTStringUtilities.tail ( getConceptualClassname (), '.' );
        }
    }
    
    /**----
     *
     * Custom version of writeExternal to perform custom serialization.
     * @see wt.audit.eventinfo.CADNameChangeEventInfo
     * 
     * @param output the stream to write the object to
     * 
     * @exception IOException Includes any I/O exceptions that may occur
     * @exception InvalidClassException Thrown if the serialization runtime
     *            detects one of the following problems with a Class
     * <ul>
     *    <li>The serial version of the class does not match that of the class descriptor read from the stream</li>
     *    <li>The class contains unknown data types</li>
     *    <li>The class does not have an accessible no-arg constructor</li>
     * </ul>
     * @exception NotSerializableException Thrown ( a subclass of IOException)
     *            if an attempt is made to serialize an object that is not Serializable
     * 
     **/
    public void writeExternal ( ObjectOutput output )
    throws IOException
    {
        // The version goes before the superclass data so a reader can pick the layout before
        // consuming anything else.
        output.writeLong ( EXTERNALIZATION_VERSION_UID );
        super.writeExternal ( output );
        // This order, event reference, new name, old name, record reference, must match the reads
        // in readVersion_2896117393310043742L.
        output.writeObject ( eventReference );
        output.writeObject ( newCADName );
        output.writeObject ( oldCADName );
        output.writeObject ( recordReference );
    }
    
    /**
     * Lets a subclass that overrides writeExternal still reach the superclass write directly,
     * without writing this class's version or fields.
     */
    protected void super_writeExternal_CADNameChangeEventInfo ( ObjectOutput output )
    throws IOException
    {
        super.writeExternal ( output );
    }
    
    /**----
     *
     * Custom version of readExternal to perform custom deserialization.
     * @see wt.audit.eventinfo.CADNameChangeEventInfo
     * 
     * @param input the stream to read data from in order to restore the object
     * 
     * @exception IOException Includes any I/O exceptions that may occur
     * @exception ClassNotFoundException Thrown when the Java Virtual Machine
     *            cannot find a class
     **/
    public void readExternal ( ObjectInput input )
    throws IOException, ClassNotFoundException
    {
        long readSerialVersionUID = input.readLong ();
        // Passing false for both skip flags means the superclass data is also read from the
        // stream.
        readVersion ( ( CADNameChangeEventInfo )this, input, readSerialVersionUID, false, false );
    }
    
    protected void super_readExternal_CADNameChangeEventInfo ( ObjectInput input )
    throws IOException, ClassNotFoundException
    {
        super.readExternal ( input );
    }
    
    /**
     * Persistence counterpart of the stream write. It names each column explicitly, so the order
     * matters less than the names, which must match readExternal below.
     */
    public void writeExternal ( PersistentStoreIfc output )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.writeExternal ( output );
        // References are stored as objects of class ObjectReference, and the two names as plain
        // strings.
        output.writeObject ( "eventReference", eventReference, wt.fc.ObjectReference.class, true );
        output.setString ( "newCADName", newCADName );
        output.setString ( "oldCADName", oldCADName );
        output.writeObject ( "recordReference", recordReference, wt.fc.ObjectReference.class, true );
    }
    
    /**
     * Reads back the same four columns by name after the superclass data. No setter validation
     * runs here.
     */
    public void readExternal ( PersistentRetrieveIfc input )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.readExternal ( input );
        eventReference = ( ObjectReference )input.readObject ( "eventReference", eventReference, wt.fc.ObjectReference.class, true );
        newCADName = input.getString ( "newCADName" );
        oldCADName = input.getString ( "oldCADName" );
        recordReference = ( ObjectReference )input.readObject ( "recordReference", recordReference, wt.fc.ObjectReference.class, true );
    }
    
    /**
     * Reads the current layout. When skipSuper is true, the caller has already handled the
     * superclass data, so only this class's four fields are read. Returns true.
     */
    boolean readVersion_2896117393310043742L ( ObjectInput input, long readSerialVersionUID, boolean skipSuper )
    throws IOException, ClassNotFoundException
    {
        if ( !skipSuper )
            super.readExternal ( input );
        eventReference = ( ObjectReference )input.readObject ();
        newCADName = ( String )input.readObject ();
        oldCADName = ( String )input.readObject ();
        recordReference = ( ObjectReference )input.readObject ();
        return true;
    }
    
    protected boolean readVersion ( CADNameChangeEventInfo thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        // A stream written with the current version is read with the current layout, and
        // skipDataInSuper decides whether the superclass data is consumed.
        if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
            return readVersion_2896117393310043742L ( input, readSerialVersionUID, skipDataInSuper );
        if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
            return ( ( CADNameChangeEventInfo )this ).readVersion_2896117393310043742L ( input, readSerialVersionUID, skipDataInSuper );
        if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
            return ( ( CADNameChangeEventInfo )this ).readVersion_2896117393310043742L ( input, readSerialVersionUID, skipDataInSuper );
        // Any other version goes to readOldVersion, which throws here. The lines below run only if
        // readOldVersion returns, and then, for a PDSObjectInput, they request that the stored
        // blob be rewritten.
        boolean rewriteObject = readOldVersion ( input, readSerialVersionUID, skipSuper, skipDataInSuper );
        if ( ( input instanceof PDSObjectInput ) )
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
        return rewriteObject;
    }
    
    /**
     * Exposes the superclass readVersion so a subclass can chain to it past this class's override.
     */
    protected boolean super_readVersion_CADNameChangeEventInfo ( _CADNameChangeEventInfo thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        return super.readVersion ( thisObject, input, readSerialVersionUID, skipSuper, skipDataInSuper );
    }
    
    boolean readOldVersion ( ObjectInput input, long old_readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        // The message carries both the version read from the stream and the local one, so a
        // mismatch can be diagnosed from the exception alone.
        throw new InvalidClassException ( this.CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + old_readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
}
