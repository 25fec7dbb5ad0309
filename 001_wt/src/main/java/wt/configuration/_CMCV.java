package wt.configuration;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Foreign-key link from ConfiguredMaster (role A) to ConfiguredVersion (role B). Like the other
 * links, it serializes only a version header plus the superclass state.
 */
public abstract class _CMCV extends wt.fc.ForeignKeyLink implements java.io.Externalizable
{
    static final long serialVersionUID = 1;
    
    /**
     *  Name of the localized message resource for this package.
     */        
    static final String RESOURCE = "wt.configuration.configurationResource";
    
    /**
     *  The fully qualified classname of the concrete class.
     */
    static final String CLASSNAME = CMCV.class.getName();

    public static final String MASTER_ROLE = "master";
    public static final String ITERATION_ROLE = "iteration";

    /**
     * @see #setMaster
     */
    public ConfiguredMaster getMaster()
    {
        // The cast fails if role A holds anything other than a ConfiguredMaster.
        return (ConfiguredMaster) getRoleAObject();
    }

    /**
     * @see #getMaster
     */
    public void setMaster(ConfiguredMaster theMaster)
    throws WTPropertyVetoException
    {
        setRoleAObject(theMaster);
    }

    /**
     * @see #setIteration
     */
    public ConfiguredVersion getIteration()
    {
        return (ConfiguredVersion) getRoleBObject();
    }

    /**
     * @see #getIteration
     */
    protected void setIteration(ConfiguredVersion theIteration)
    throws WTPropertyVetoException
    {
        // This setter is protected, so outside the package only subclasses can change the
        // iteration end.
        setRoleBObject(theIteration);
    }

    /**
     * Returns the fully qualified conceptual classname for this class.
     */
    public String getConceptualClassname()
    {
        return CLASSNAME;
    }

    /**
     * Returns the ClassInfo for this class.
     * @see wt.introspection.ClassInfo
     */
    public ClassInfo getClassInfo()
    throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Return the localized, human readable classname for this type.
     */
    public String getType()
    {
        try
        {
            return getClassInfo().getDisplayName();
        }
        catch (WTIntrospectionException e)
        {
            return WTStringUtilities.tail(getConceptualClassname(),'.');
        }
    }


    /**
     *  Classversion of the Serialized Form
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    /**
     * Write the object's persistent state out to the passed ObjectOutput stream
     */
    public void writeExternal( java.io.ObjectOutput output )
    throws java.io.IOException
    {
        // The version precedes the superclass state and is read back first in readExternal.
        output.writeLong( EXTERNALIZATION_VERSION_UID );

        super.writeExternal( output );
    }

    protected void super_writeExternal_CMCV( java.io.ObjectOutput output )
    throws java.io.IOException
    {
        super.writeExternal( output );
    }

    /**
     * Read the object's persistent state in from the passed ObjectInput stream
     */
    public void readExternal( java.io.ObjectInput input )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        long version = input.readLong();

        // The cast requires this to be a CMCV, and both flags start as false.
        readVersion( (CMCV) this, input, version, false, false );
    }

    protected void super_readExternal_CMCV( java.io.ObjectInput input )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        super.readExternal( input );
    }

    /**
     * Write the object's persistent state out using the passed PersistentStoreIfc
     * @see wt.pds.PersistentStoreIfc
     */
    public void writeExternal( wt.pds.PersistentStoreIfc storer )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.writeExternal( storer );
   }

    /**
     * Read the object's persistent state in using the passed PersistentRetrieveIfc
     * @see wt.pds.PersistentRetrieveIfc
     */
    public void readExternal( wt.pds.PersistentRetrieveIfc retriever )
    throws java.sql.SQLException, wt.pom.DatastoreException
    {
        super.readExternal( retriever );

    }

    /** Read the object's persistent state in using the passed ObjectInput stream
     * to the class definition at the time of serialization.
     */
    boolean readVersion2454203546147727912L( java.io.ObjectInput input,long version, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // With skipSuper set, only the version has been consumed, and the method still returns
        // true.
        if( !skipSuper )
        {
            super.readExternal( input );
        }
        return true;
    }

    /**
     * Reads the stream with the reader matching its externalization version.
     */
    protected  boolean readVersion( CMCV thisObject, java.io.ObjectInput input, long version, boolean passThrough, boolean skipSuper )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        /*=====================================================================
        At the time of serialization, the following was set
        to be the externalizationVersionUID.
        *=====================================================================*/
        if  (version == EXTERNALIZATION_VERSION_UID){
            return readVersion2454203546147727912L(input, version, skipSuper);
        }


        // readOldVersion throws here, so the rewrite request below runs only if readOldVersion
        // returns.
        boolean rewrite = readOldVersion( input, version, passThrough, skipSuper );

        if( input instanceof PDSObjectInput )
        {
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        }

        return rewrite;
    }

    /**
     * This exposes the superclass readVersion to subclasses that override readVersion.
     */
    protected boolean super_readVersion_CMCV( _CMCV thisObject, java.io.ObjectInput input, long version, boolean passThrough, boolean skipSuper )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion( thisObject, input, version, passThrough, skipSuper );
    }

    boolean readOldVersion( java.io.ObjectInput input,long version, boolean passThrough, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        throw new java.io.InvalidClassException(
            CLASSNAME,
            "Local class not compatible: " +
            "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" +
            EXTERNALIZATION_VERSION_UID
        );
    }

}
