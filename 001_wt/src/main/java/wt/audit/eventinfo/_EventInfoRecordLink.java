package wt.audit.eventinfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.audit.AuditRecord;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.util.WTPropertyVetoException;

/**
 * This class represents relationship between event record and event info associated with it
 * @stereotype link
 **/
public abstract class _EventInfoRecordLink extends wt.fc.ForeignKeyLink implements Externalizable
{
    /**
     * This link holds no fields beyond the two roles the superclass stores.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
    static final String CLASSNAME = EventInfoRecordLink.class.getName();
    /**
     * Role A holds the audit record, role B the event info.
     */
    public static final String RECORD_ROLE = "record";
    
    /**----
     *
     * @param record to set.
     * 
     **/
    public void setRecord ( AuditRecord record )
    throws WTPropertyVetoException
    {
        // The record is stored as role A with no check beyond the parameter type.
        setRoleAObject ( record );
    }
    
    /**----
     *
     * Returns the record that corresponds with this info object link.
     * 
     **/
    public AuditRecord getRecord ()
    {
        // The cast assumes role A was set through setRecord.
        return ( AuditRecord )getRoleAObject ();
    }
    
    public static final String INFO_ROLE = "info";
    
    /**----
     *
     * @param info to set.
     * 
     **/
    public void setInfo ( EventInfo info )
    throws WTPropertyVetoException
    {
        // The info is stored as role B.
        setRoleBObject ( info );
    }
    
    /**----
     *
     * Returns the event info that corresponds with this event object link.
     * 
     **/
    public EventInfo getInfo ()
    {
        return ( EventInfo )getRoleBObject ();
    }
    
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
            return getClassInfo ().getDisplayName ();
        }
        catch ( wt.introspection.WTIntrospectionException e )
        {
            return wt.util.WTStringUtilities.tail ( getConceptualClassname (), '.' );
        }
    }
    
    /**
     * Same value as in EventInfoLink. Each class compares only against its own constant, so either
     * can change on its own.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
    
    /**----
     *
     * Custom version of writeExternal to perform custom serialization.
     * @see wt.audit.eventinfo.EventInfoRecordLink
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
        // The marker is the only data this class adds. It must precede the inherited state because
        // readExternal reads it first.
        output.writeLong ( EXTERNALIZATION_VERSION_UID );
        super.writeExternal ( output );
    }
    
    /**
     * Writes the inherited data without this class's version marker.
     */
    protected void super_writeExternal_EventInfoRecordLink ( ObjectOutput output )
    throws IOException
    {
        super.writeExternal ( output );
    }
    
    /**----
     *
     * Custom version of readExternal to perform custom deserialization.
     * @see wt.audit.eventinfo.EventInfoRecordLink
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
        // With both flags false, the superclass data is read as part of the current version.
        readVersion ( ( EventInfoRecordLink )this, input, readSerialVersionUID, false, false );
    }
    
    protected void super_readExternal_EventInfoRecordLink ( ObjectInput input )
    throws IOException, ClassNotFoundException
    {
        super.readExternal ( input );
    }
    
    public void writeExternal ( PersistentStoreIfc output )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        // No columns of its own; the datastore layout is entirely the superclass's.
        super.writeExternal ( output );
    }
    
    public void readExternal ( PersistentRetrieveIfc input )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.readExternal ( input );
    }
    
    /**
     * A true skipSuper means the inherited data was already read, so this class has nothing left
     * to consume.
     */
    boolean readVersion2454203546147727912L ( ObjectInput input, long readSerialVersionUID, boolean skipSuper )
    throws IOException, ClassNotFoundException
    {
        if ( !skipSuper )
            super.readExternal ( input );
        return true;
    }
    
    protected boolean readVersion ( EventInfoRecordLink thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        // Only an exact match with the current version is read directly.
        if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
            return readVersion2454203546147727912L ( input, readSerialVersionUID, skipDataInSuper );
        // readOldVersion throws here, so the rewrite request below runs only when it returns
        // normally.
        boolean rewriteObject = readOldVersion ( input, readSerialVersionUID, skipSuper, skipDataInSuper );
        // Data read from a persistent blob in an older layout is marked to be rewritten in the
        // current one.
        if ( ( input instanceof PDSObjectInput ) )
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
        return rewriteObject;
    }
    
    protected boolean super_readVersion_EventInfoRecordLink ( _EventInfoRecordLink thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        return super.readVersion ( thisObject, input, readSerialVersionUID, skipSuper, skipDataInSuper );
    }
    
    boolean readOldVersion ( ObjectInput input, long old_readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        // Any stream version other than the current one ends here with InvalidClassException.
        throw new InvalidClassException ( this.CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + old_readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID );
    }
}
