/*
 * Holds three string properties of a workflow variable event info (name, value and varType) and
 * writes and reads them through a Java object stream and a persistent store. The setters assign
 * directly, with no length check. Stream output begins with a version number, followed by
 * superclass state and then name, value and varType. readExternal reads that number, and
 * readVersion dispatches to the matching reader, throwing InvalidClassException for any other
 * version.
 */
package wt.audit.eventinfo;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/** 
 * This class holds the <code>WorkflowVariableEventInfo</code> instance variables
 * and their externalization logic.
 */
public abstract class _WorkflowVariableEventInfo extends AbstractEventInfo implements Externalizable
{
    static final long serialVersionUID = 1;

    /**
     * Name of the resource bundle that contains the
     * labels and templates for event messages.
     **/
    static final String RESOURCE =
        "wt.audit.eventinfo.eventinfoResource";
    /**
     * Names the concrete WorkflowVariableEventInfo class, so introspection and the fallback type
     * name refer to it rather than to this abstract base.
     */
    static final String CLASSNAME = WorkflowVariableEventInfo.class.getName();

    public static final String NAME =
        "name";

    /**
     * Overrides the superclass getName so that it returns this class's own name field.
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Assigns without validation, so no length limit or veto applies to name, varType or value.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    static int NAME_UPPER_LIMIT = -1;

    String name;
    public static final String VAR_TYPE =
        "varType";

    public String getVarType()
    {
        return varType;
    }

    public void setVarType( String varType )
    {
        this.varType = varType;
    }

    static int VAR_TYPE_UPPER_LIMIT = -1;

    String varType;
    public static final String VALUE =
        "value";

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    static int VALUE_UPPER_LIMIT = -1;

    String value;

    /** 
     * Returns the conceptual classname of this object.
     * Conceptual classname is used to get classinfo.
     *
     * @return a string representing the conceptual
     * classname of this object.
     **/
    @Override
    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException
{
        // getType depends on this lookup; a WTIntrospectionException here sends it to the fallback
        // name.
        return WTIntrospector.getClassInfo( getConceptualClassname() );
    }

    //********************************************************
    // Instance methods
    //********************************************************

    /** 
     * Get a string describing what type of event this is.
     *
     * @return a string representing the type of event
     **/
    @Override
    public String getType()
    {
        String retVal;
        try
        {
            retVal = getClassInfo().getDisplayName();
        }
        catch(WTIntrospectionException wte)
        {
            // Without introspection, the type is built by WTStringUtilities.tail from the
            // conceptual classname and the '.' separator.
            retVal = WTStringUtilities.tail(getConceptualClassname(), '.');             
        }
        return retVal;
    }



    //*******************************************************************
    // complex object support - externalize/externalized
    //*******************************************************************
  
    public static final long EXTERNALIZATION_VERSION_UID = 7742132421079012658L;

    // Override writeExternal() to provide versioning
    @Override
    public void writeExternal( ObjectOutput output ) throws IOException
    {
        // The version number is written first so that the reader can choose a layout; name, value
        // and varType must stay in the order that readVersion7742132421079012658L reads them.
        output.writeLong( EXTERNALIZATION_VERSION_UID );
        super.writeExternal( output );
        output.writeObject( name );
        output.writeObject( value );
        output.writeObject( varType );
    }

    /**
     * Gives a subclass AbstractEventInfo's stream writer without this class's version number and
     * fields.
     */
    protected void super_writeExternal_WorkflowVariableEventInfo( ObjectOutput output ) throws IOException
{
        super.writeExternal( output );
    }


    // Override readExternal() to provide versioning
    @Override
    public void readExternal( ObjectInput input ) throws IOException, ClassNotFoundException
{
        // Get serialization version ID
        long version = input.readLong();
        // Invoke versioning logic
        readVersion( (WorkflowVariableEventInfo) this, input, version, false, false );
    }
  
    protected void super_readExternal_WorkflowVariableEventInfo( ObjectInput input ) throws IOException, ClassNotFoundException
{
        super.readExternal( input );
    }


    @Override
    public void writeExternal( PersistentStoreIfc storer )
        throws SQLException, DatastoreException
    {
        // Writes the superclass columns first, then the three fields by column name; these names
        // must match the ones read back in readExternal(PersistentRetrieveIfc).
        super.writeExternal( storer );
        storer.setString( "name", name );
        storer.setString( "value", value );
        storer.setString( "varType", varType );
    }

    @Override
    public void readExternal( PersistentRetrieveIfc retriever )
        throws SQLException, DatastoreException
    {
        super.readExternal( retriever );
        name = retriever.getString( "name" );
        value = retriever.getString( "value" );
        varType = retriever.getString( "varType" );
    }





    /**
     * Reads the current layout in write order; each readObject result is cast to String.
     */
    boolean readVersion7742132421079012658L( ObjectInput input, long version, boolean localOnly ) throws IOException, ClassNotFoundException
    {
        // With localOnly true, the caller has already read the superclass state, so only name,
        // value and varType are consumed here.
        if ( !localOnly )
            super.readExternal( input );

        name = (String) input.readObject();
        value = (String) input.readObject();
        varType = (String) input.readObject();
        return true;
    }


    protected boolean readVersion( WorkflowVariableEventInfo instance, ObjectInput input, long version, boolean calledHere, boolean localOnly )
    throws IOException, ClassNotFoundException 
    {
        boolean success = false ;
        
        // Only a version equal to EXTERNALIZATION_VERSION_UID uses the current reader; any other
        // number goes to readOldVersion.
        if ( version == EXTERNALIZATION_VERSION_UID )
        {
            success = readVersion7742132421079012658L( input, version, localOnly );
        }
        else
        {
            success = readOldVersion( input, version, calledHere, localOnly );
            // The blob rewrite request runs only if readOldVersion returns normally after reading
            // from a PDSObjectInput.
            if ( input instanceof PDSObjectInput )
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        
        return success ;
    }


    protected boolean super_readVersion_WorkflowVariableEventInfo( _WorkflowVariableEventInfo instance, ObjectInput input, long version, boolean calledHere, boolean localOnly ) throws IOException, ClassNotFoundException 
    {
        return super.readVersion( (AbstractEventInfo)instance, input, version, calledHere, localOnly );
    }

    @Override
    boolean readOldVersion( ObjectInput input, long version, boolean calledHere, boolean localOnly ) throws IOException, ClassNotFoundException
{
        // This class's readOldVersion rejects every version other than the current one and reports
        // both version numbers.
        throw new InvalidClassException(
            CLASSNAME,
            "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID
        );
    }


}
