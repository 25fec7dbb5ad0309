package wt.audit.eventinfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.util.WTPropertyVetoException;

/**
 * This class represents relationship between event and record within it
 * @stereotype link
 **/
public abstract class _EventInfoLink extends wt.fc.ForeignKeyLink implements Externalizable
{
    /**
     * This link declares no fields of its own. Its state is the two role objects handled by the
     * superclass.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.audit.eventinfo.eventinfoResource";
    static final String CLASSNAME = EventInfoLink.class.getName();
    /**
     * Role A holds an AuditRecord, even though the role is named event.
     */
    public static final String EVENT_ROLE = "event";
    
    /**----
     *
     * @param event to set.
     * 
     **/
    public void setEvent ( wt.audit.AuditRecord event )
    throws WTPropertyVetoException
    {
        // The event is stored as role A with no check beyond the parameter type.
        setRoleAObject ( event );
    }
    
    /**----
     *
     * Returns the event that corresponds with this info object link.
     * 
     **/
    public wt.audit.AuditRecord getEvent ()
    {
        // The cast assumes role A was set through setEvent.
        return ( wt.audit.AuditRecord )getRoleAObject ();
    }
    
    public static final String INFO_ROLE = "info";
    
    /**----
     *
     * @param info to set.
     * 
     **/
    public void setInfo ( wt.audit.eventinfo.EventInfo info )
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
    public wt.audit.eventinfo.EventInfo getInfo ()
    {
        return ( wt.audit.eventinfo.EventInfo )getRoleBObject ();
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
     * Same value as in EventInfoRecordLink. Each class compares only against its own constant.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
    
    /**----
     *
     * Custom version of writeExternal to perform custom serialization.
     * @see wt.audit.eventinfo.EventInfoLink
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
        // Only the version marker precedes the inherited data. This class adds nothing else to the
        // stream.
        output.writeLong ( EXTERNALIZATION_VERSION_UID );
        super.writeExternal ( output );
    }
    
    /**
     * Writes the inherited data without this class's version marker.
     */
    protected void super_writeExternal_EventInfoLink ( ObjectOutput output )
    throws IOException
    {
        super.writeExternal ( output );
    }
    
    /**----
     *
     * Custom version of readExternal to perform custom deserialization.
     * @see wt.audit.eventinfo.EventInfoLink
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
        readVersion ( ( EventInfoLink )this, input, readSerialVersionUID, false, false );
    }
    
    protected void super_readExternal_EventInfoLink ( ObjectInput input )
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
     * A true skipSuper means the inherited data was already read, so nothing is left for this
     * class to consume.
     */
    boolean readVersion2454203546147727912L ( ObjectInput input, long readSerialVersionUID, boolean skipSuper )
    throws IOException, ClassNotFoundException
    {
        if ( !skipSuper )
            super.readExternal ( input );
        return true;
    }
    
    protected boolean readVersion ( EventInfoLink thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
    throws IOException, ClassNotFoundException
    {
        // Only an exact match with the current version is read directly.
        if ( readSerialVersionUID == EXTERNALIZATION_VERSION_UID )
            return readVersion2454203546147727912L ( input, readSerialVersionUID, skipDataInSuper );
        // readOldVersion throws here, so the rewrite request is reached only if it returns
        // normally.
        boolean rewriteObject = readOldVersion ( input, readSerialVersionUID, skipSuper, skipDataInSuper );
        if ( ( input instanceof PDSObjectInput ) )
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject ();
        return rewriteObject;
    }
    
    protected boolean super_readVersion_EventInfoLink ( _EventInfoLink thisObject, ObjectInput input, long readSerialVersionUID, boolean skipSuper, boolean skipDataInSuper )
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
