/*
 * Holds three string properties of an audit event info (a destination folder path, a destination
 * context path and an operation code), checks each against a stored length limit before assigning
 * it, and writes and reads them both through a Java object stream and through a persistent store.
 * Each setter runs its validator first, and each validator lazily loads its limit from
 * introspection into a static field shared by every instance. Stream output begins with a version
 * number, followed by superclass state and then opcode, toContextPath and toFolderPath.
 * readExternal reads that number, and readVersion uses it to choose the matching reader, rejecting
 * any other version.
 */
package wt.audit.eventinfo;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/** 
 * This class holds the <code>ShareEventInfo</code> instance variables
 * and their validation and externalization logic.
 */
public abstract class _ShareEventInfo extends AbstractEventInfo implements Externalizable
{
    static final long serialVersionUID = 1;

    /**
     * Name of the resource bundle that contains the
     * labels and templates for event messages.
     **/
    static final String RESOURCE =
        "wt.audit.eventinfo.eventinfoResource";
    /**
     * Names the concrete ShareEventInfo class rather than this abstract base, so introspection
     * lookups, the conceptual classname and veto messages all refer to ShareEventInfo.
     */
    static final String CLASSNAME = ShareEventInfo.class.getName();

    /**
     * Property name string; it equals the literal used for the introspection descriptor, the veto
     * event and the persistent store column.
     */
    public static final String TO_FOLDER_PATH =
        "toFolderPath";

    /**
     * Cached maximum stored length for toFolderPath, shared by all instances; -1 means not yet
     * loaded, and toFolderPathValidate fills it on first use.
     */
    static int TO_FOLDER_PATH_UPPER_LIMIT = -1;

    String toFolderPath;

    public String getToFolderPath() {
        return
            toFolderPath;
    }

    /**
     * Validation runs before assignment, so a vetoed value leaves the current field unchanged.
     */
    public void setToFolderPath( String toFolderPath ) throws WTPropertyVetoException
{
        toFolderPathValidate( toFolderPath );
        this.toFolderPath = toFolderPath;
    }
    void toFolderPathValidate( String toFolderPath ) throws WTPropertyVetoException
{
        // Any value below 1 counts as unloaded, so the lookup repeats on later calls until a
        // positive limit has been stored.
        if (TO_FOLDER_PATH_UPPER_LIMIT < 1) {
            try {
                // Reads the UpperLimit value of the property descriptor; only a
                // WTIntrospectionException selects the fallback, and any other exception from this
                // chain, such as a failed Integer cast, propagates to the caller.
                TO_FOLDER_PATH_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("toFolderPath").getValue("UpperLimit")).intValue();
            }
            catch (WTIntrospectionException wte) {
                // Delegate assumes upper bound of 4000 if unable to introspect
                TO_FOLDER_PATH_UPPER_LIMIT = 4000;
            }
        }

        // A null value is always accepted; a non-null one is vetoed when
        // PersistenceHelper.checkStoredLength rejects it against the cached limit.
        if ((toFolderPath != null) && !PersistenceHelper.checkStoredLength(toFolderPath.toString(),TO_FOLDER_PATH_UPPER_LIMIT, true)) {
            // The event carries the field's current value as the old value and the rejected
            // argument as the new one.
            PropertyChangeEvent evt = new PropertyChangeEvent(this,"toFolderPath",this.toFolderPath,toFolderPath);
            // The limit shown in the message is the smaller of the cached limit and
            // DB_MAX_SQL_STRING_SIZE divided by DB_MAX_BYTES_PER_CHAR; for instance, if that
            // quotient were 1000, a cached limit of 4000 would be reported as 1000.
            throw new WTPropertyVetoException(
                "wt.introspection.introspectionResource",
                "20",
                new Object[] { new PropertyDisplayName(CLASSNAME,"toFolderPath"), String.valueOf(Math.min(TO_FOLDER_PATH_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                evt
                        );
        }
    }

    /**
     * Cached context path limit, loaded lazily like the folder path limit but falling back to 200
     * when introspection fails.
     */
    static int TO_CONTEXT_PATH_UPPER_LIMIT = -1;

    String toContextPath;
    public static final String TO_CONTEXT_PATH =
        "toContextPath";

    public String getToContextPath() {
        return
            toContextPath;
    }

    public void setToContextPath( String toContextPath ) throws WTPropertyVetoException
{
        toContextPathValidate( toContextPath );
        this.toContextPath = toContextPath;
    }
    void toContextPathValidate( String toContextPath ) throws WTPropertyVetoException
{
        if (TO_CONTEXT_PATH_UPPER_LIMIT < 1) {
            try {
                TO_CONTEXT_PATH_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("toContextPath").getValue("UpperLimit")).intValue();
            }
            catch (WTIntrospectionException wte) {
                // Delegate assumes upper bound of 200 if unable to introspect
                TO_CONTEXT_PATH_UPPER_LIMIT = 200;
            }
        }

        if ((toContextPath != null) && !PersistenceHelper.checkStoredLength(toContextPath.toString(),TO_CONTEXT_PATH_UPPER_LIMIT, true)) {
            PropertyChangeEvent evt = new PropertyChangeEvent(this,"toContextPath",this.toContextPath,toContextPath);
            throw new WTPropertyVetoException(
                "wt.introspection.introspectionResource",
                "20",
                new Object[] { new PropertyDisplayName(CLASSNAME,"toContextPath"), String.valueOf(Math.min(TO_CONTEXT_PATH_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                evt
                        );
        }
    }

    /**
     * Cached opcode limit, loaded the same way as the other two, with a fallback of 200.
     */
    static int OPCODE_UPPER_LIMIT = -1;

    String opcode;
    public static final String OPCODE =
        "opcode";

    public String getOpcode() {
        return
            opcode;
    }


    public void setOpcode( String opcode ) throws WTPropertyVetoException
{
        opcodeValidate( opcode );
        this.opcode = opcode;
    }
    void opcodeValidate( String opcode ) throws WTPropertyVetoException
{
        if (OPCODE_UPPER_LIMIT < 1) {
            try {
                OPCODE_UPPER_LIMIT = ((Integer)WTIntrospector.getClassInfo(CLASSNAME).getPropertyDescriptor("opcode").getValue("UpperLimit")).intValue();
            }
            catch (WTIntrospectionException wte) {
                // Delegate assumes upper bound of 200 if unable to introspect
                OPCODE_UPPER_LIMIT = 200;
            }
        }

        if ((opcode != null) && !PersistenceHelper.checkStoredLength(opcode.toString(),OPCODE_UPPER_LIMIT, true)) {
            PropertyChangeEvent evt = new PropertyChangeEvent(this,"opcode",this.opcode,opcode);
            throw new WTPropertyVetoException(
                "wt.introspection.introspectionResource",
                "20",
                new Object[] { new PropertyDisplayName(CLASSNAME,"opcode"), String.valueOf(Math.min(OPCODE_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR)) },
                evt
                        );
        }
    }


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
        // Metadata is looked up by the conceptual classname, so a subclass gets ShareEventInfo's
        // metadata unless it overrides getConceptualClassname.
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
  
    public static final long EXTERNALIZATION_VERSION_UID = -1206657603073986417L;

    // Override writeExternal() to provide versioning
    @Override
    public void writeExternal( ObjectOutput output ) throws IOException
    {
        // The version number goes first so readExternal can read it before any field; the order of
        // superclass state, opcode, toContextPath and toFolderPath must match
        // readVersion_1206657603073986417L exactly.
        output.writeLong( EXTERNALIZATION_VERSION_UID );
        super.writeExternal( output );
        output.writeObject( opcode );
        output.writeObject( toContextPath );
        output.writeObject( toFolderPath );
    }

    /**
     * Lets a subclass call AbstractEventInfo's stream writer directly, without this class's
     * version number and fields, because Java has no super.super call.
     */
    protected void super_writeExternal_ShareEventInfo( ObjectOutput output ) throws IOException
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
        readVersion( (ShareEventInfo) this, input, version, false, false );
    }
  
    /**
     * Reader counterpart that runs only AbstractEventInfo's stream reader and skips this class's
     * version handling.
     */
    protected void super_readExternal_ShareEventInfo( ObjectInput input ) throws IOException, ClassNotFoundException
{
        super.readExternal( input );
    }


    /**
     * Writes the superclass columns first, then the three fields by column name; these names must
     * match those read in readExternal(PersistentRetrieveIfc).
     */
    @Override
    public void writeExternal( PersistentStoreIfc storer )
        throws SQLException, DatastoreException
    {
        super.writeExternal( storer );
        storer.setString( "opcode", opcode );
        storer.setString( "toContextPath", toContextPath );
        storer.setString( "toFolderPath", toFolderPath );
    }

    /**
     * Reads the same named columns without validation, so values longer than the current limits
     * are loaded exactly as they were stored.
     */
    @Override
    public void readExternal( PersistentRetrieveIfc retriever )
        throws SQLException, DatastoreException
    {
        super.readExternal( retriever );
        opcode = retriever.getString( "opcode" );
        toContextPath = retriever.getString( "toContextPath" );
        toFolderPath = retriever.getString( "toFolderPath" );
    }





    /**
     * Reads the current stream layout in the exact order writeExternal wrote it; each readObject
     * result is cast to String.
     */
    boolean readVersion_1206657603073986417L( ObjectInput input, long version, boolean localOnly ) throws IOException, ClassNotFoundException
    {
        // With localOnly true, the caller has already consumed the superclass state, so only this
        // class's three fields are read.
        if ( !localOnly )
            super.readExternal( input );

        opcode = (String) input.readObject();
        toContextPath = (String) input.readObject();
        toFolderPath = (String) input.readObject();
        return true;
    }


    protected boolean readVersion( ShareEventInfo instance, ObjectInput input, long version, boolean calledHere, boolean localOnly )
    throws IOException, ClassNotFoundException 
    {
        boolean success = false ;
        
        // A version equal to EXTERNALIZATION_VERSION_UID selects the current reader; any other
        // number goes to readOldVersion.
        if ( version == EXTERNALIZATION_VERSION_UID )
        {
            success = readVersion_1206657603073986417L( input, version, localOnly );
        }
        else
        {
            success = readOldVersion( input, version, calledHere, localOnly );
            // Requests a rewrite of the stored blob after an older layout was read from a
            // PDSObjectInput; this step runs only if readOldVersion returns instead of throwing.
            if ( input instanceof PDSObjectInput )
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }
        
        return success ;
    }


    /**
     * Exposes AbstractEventInfo's version dispatch to subclasses, bypassing this class's override
     * of readVersion.
     */
    protected boolean super_readVersion_ShareEventInfo( _ShareEventInfo instance, ObjectInput input, long version, boolean calledHere, boolean localOnly ) throws IOException, ClassNotFoundException 
    {
        return super.readVersion( (AbstractEventInfo)instance, input, version, calledHere, localOnly );
    }

    @Override
    boolean readOldVersion( ObjectInput input, long version, boolean calledHere, boolean localOnly ) throws IOException, ClassNotFoundException
{
        // This class's readOldVersion rejects every version other than the current one and puts
        // both version numbers in the message.
        throw new InvalidClassException(
            CLASSNAME,
            "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version +
                " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID
        );
    }


}
