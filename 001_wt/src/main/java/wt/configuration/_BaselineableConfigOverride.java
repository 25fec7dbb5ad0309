package wt.configuration;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.util.WTStringUtilities;

/**
 * Foreign-key link with BaselineConfigurationOverride as role A and ConfigurationManageable as
 * role B. It has no fields of its own, so its serialized form is a version header followed by the
 * superclass state.
 */
public abstract class _BaselineableConfigOverride extends wt.fc.ForeignKeyLink implements java.io.Externalizable
{
    static final long serialVersionUID = 1;
    
    /**
     *  Name of the localized message resource for this package.
     */        
    static final String RESOURCE = "wt.configuration.configurationResource";
    
    /**
     *  The fully qualified classname of the concrete class.
     */
    static final String CLASSNAME = BaselineableConfigOverride.class.getName();

    /**
     * These role names identify the two ends of the link and must match the accessors below.
     */
    public static final String BASELINE_CONFIGURATION_OVERRIDE_ROLE = "theBaselineConfigurationOverride";
    public static final String PATH_OVERRIDE_ROLE = "pathOverride";

    /**
     * @see #setBaselineConfigurationOverride
     */
    public wt.configuration.BaselineConfigurationOverride getBaselineConfigurationOverride()
    {
        // The cast fails if role A holds anything other than a BaselineConfigurationOverride.
        return (wt.configuration.BaselineConfigurationOverride) getRoleAObject();
    }

    /**
     * @see #getBaselineConfigurationOverride
     */
    public void setBaselineConfigurationOverride( wt.configuration.BaselineConfigurationOverride theBaselineConfigurationOverride )
    throws wt.util.WTPropertyVetoException
    {
        setRoleAObject(theBaselineConfigurationOverride);
    }

    /**
     * @see #setPathOverride
     * @see wt.configuration.ConfigurationManageable
     */
    public ConfigurationManageable getPathOverride()
    {
        return (ConfigurationManageable) getRoleBObject();
    }

    /**
     * @see #getPathOverride
     * @see wt.configuration.ConfigurationManageable
     */
    public void setPathOverride( ConfigurationManageable thePathOverride )
    throws wt.util.WTPropertyVetoException
    {
        setRoleBObject(thePathOverride);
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
        // The version precedes the superclass state, and readExternal consumes it before
        // delegating.
        output.writeLong( EXTERNALIZATION_VERSION_UID );

        super.writeExternal( output );
    }

    /**
     * This lets subclasses reach the ForeignKeyLink serialization directly and skip any override
     * in this class.
     */
    protected void super_writeExternal_BaselineableConfigOverride( java.io.ObjectOutput output )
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

        // This class has no state of its own, so reading comes down to checking the version and
        // then reading the superclass.
        readVersion( (BaselineableConfigOverride) this, input, version, false, false );
    }

    protected void super_readExternal_BaselineableConfigOverride( java.io.ObjectInput input )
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
        // When skipSuper is true nothing past the version is read from the stream, and the call
        // still reports success.
        if( !skipSuper )
        {
            super.readExternal( input );
        }
        return true;
    }

    /**
     * Reads the stream with the reader matching its externalization version.
     */
    protected  boolean readVersion( BaselineableConfigOverride thisObject, java.io.ObjectInput input, long version, boolean passThrough, boolean skipSuper )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        /*=====================================================================
        At the time of serialization, the following was set
        to be the externalizationVersionUID.
        *=====================================================================*/
        if  (version == EXTERNALIZATION_VERSION_UID){
            return readVersion2454203546147727912L(input, version, skipSuper);
        }


        // Unknown versions throw in readOldVersion, so the rewrite request below runs only if
        // readOldVersion returns.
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
    protected boolean super_readVersion_BaselineableConfigOverride( _BaselineableConfigOverride thisObject, java.io.ObjectInput input, long version, boolean passThrough, boolean skipSuper )
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        return super.readVersion( thisObject, input, version, passThrough, skipSuper );
    }

    boolean readOldVersion( java.io.ObjectInput input,long version, boolean passThrough, boolean skipSuper)
    throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Both versions appear in the message.
        throw new java.io.InvalidClassException(
            CLASSNAME,
            "Local class not compatible: " +
            "stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" +
            EXTERNALIZATION_VERSION_UID
        );
    }
}
