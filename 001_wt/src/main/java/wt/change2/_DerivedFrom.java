/*
 * Models a persisted link whose role A holds the old ChangeAction and whose role B holds the new
 * one, with typed getters and setters over the inherited role-object accessors. getType takes its
 * display name from introspection metadata for the conceptual class name. The externalized form is
 * a version long followed by the superclass state; readExternal reads that long and hands it to
 * readVersion, which decodes only this class's EXTERNALIZATION_VERSION_UID and sends any other
 * value to readOldVersion, which throws InvalidClassException here. Database store and retrieve go
 * straight to the superclass.
 */
package wt.change2;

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
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 *<br>Class Name:   _DerivedFrom
 *<br>Superclass:   wt.fc.ForeignKeyLink
 *<br>Is abstract:  true
 *
 */
public abstract class _DerivedFrom extends wt.fc.ForeignKeyLink implements java.io.Externalizable
{
    static final long serialVersionUID = 1;
    //--------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = DerivedFrom.class.getName();

    //--------------------------------------------------------------------------------
    // VARIABLES
    //--------------------------------------------------------------------------------
    public static final String OLD_ACTION_ROLE = "oldAction";
    public static final String NEW_ACTION_ROLE = "newAction";
    
    //--------------------------------------------------------------------------------
    // CLASS ACCESSORS
    //--------------------------------------------------------------------------------
    public ChangeAction getOldAction()
    {
        // Casts the role A object, so any other type stored there raises ClassCastException.
        return (ChangeAction) getRoleAObject();
    }
    
    public void setOldAction(ChangeAction _theValue)
            throws WTPropertyVetoException
    {
        // The declared WTPropertyVetoException comes from the inherited role setter.
        setRoleAObject(_theValue);
    }
   
    public ChangeAction getNewAction()
    {
        // Same cast rule as getOldAction, applied to role B.
        return (ChangeAction) getRoleBObject();
    }
    
    public void setNewAction(ChangeAction _theValue)
            throws WTPropertyVetoException
    {
        setRoleBObject(_theValue);
    }
   
    
    //--------------------------------------------------------------------------------
    // TYPED-AWARENESS
    //--------------------------------------------------------------------------------
    public String getConceptualClassname()      { return CLASSNAME; }
    
    public ClassInfo getClassInfo() throws WTIntrospectionException
    {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Uses the introspected display name; when introspection throws, it falls back to
     * WTStringUtilities.tail on the conceptual class name with '.' as separator, so callers get a
     * string instead of the exception.
     */
    public String getType()
    {
        String displayName;
        try
        {
            ClassInfo info = getClassInfo();
            displayName = info.getDisplayName();
        }
        catch(WTIntrospectionException xxx)
        {
            displayName = WTStringUtilities.tail(getConceptualClassname(),'.');
        }
        return displayName;
    }

    //--------------------------------------------------------------------------------
    // EXTERNALIZATION
    //--------------------------------------------------------------------------------
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // The version long must come first because readExternal reads it before anything else to
        // pick the decoding path.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Writes only the superclass state, without the version prefix that writeExternal adds.
     */
    protected void super_writeExternal_DerivedFrom(ObjectOutput output)
        throws IOException
    {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
        throws IOException,
               ClassNotFoundException
    {
        long _version = input.readLong();
        // Passes evolving and checkpoint as false, so the full superclass state is read.
        readVersion((DerivedFrom)this,input,_version,false,false);
    }

    protected void super_readExternal_DerivedFrom(ObjectInput input)
        throws IOException,
               ClassNotFoundException
    {
        super.readExternal(input);
    }

    /**
     * This level adds no persisted fields, so store and retrieve go straight to the superclass.
     */
    public void writeExternal(PersistentStoreIfc output)
            throws SQLException,
                   DatastoreException
    {
        super.writeExternal(output);
    }

    public void readExternal(PersistentRetrieveIfc input)
            throws SQLException,
                   DatastoreException
    {
        super.readExternal(input);
    }

    boolean readVersion2454203546147727912L(ObjectInput input,long version,boolean checkpoint)
            throws IOException,
                   ClassNotFoundException
    {
        // With checkpoint set, the superclass state is skipped; this class has no fields of its
        // own, so nothing else is read.
        if (!checkpoint)
        {
            super.readExternal(input);
        }
        return true;
    }

    protected boolean readVersion(DerivedFrom persistedObject,ObjectInput input,long version,boolean evolving,boolean checkpoint)
            throws IOException,
                   ClassNotFoundException
    {
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion2454203546147727912L(input,version,checkpoint);
        // Any other version goes to readOldVersion; if that returns and the input is a
        // PDSObjectInput, the object is flagged so the evolved blob gets rewritten.
        boolean _readVersion = readOldVersion(input,version,evolving,checkpoint);
        if (input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return _readVersion;
    }

    protected boolean super_readVersion_DerivedFrom(_DerivedFrom persistedObject,ObjectInput input,long version,boolean checkpoint,boolean evolving)
            throws IOException,
                   ClassNotFoundException
    {
        return super.readVersion(persistedObject,input,version,checkpoint,evolving);
    }

    /**
     * Rejects any stream whose version differs from EXTERNALIZATION_VERSION_UID and puts both
     * values in the message; a stream version of 1, for example, is reported as 1 next to the
     * local UID.
     */
    boolean readOldVersion(ObjectInput input,long version,boolean evolving,boolean checkpoint)
        throws IOException, ClassNotFoundException
    {
        throw new InvalidClassException(CLASSNAME,
            "Local class not compatible: "
            + "stream classdesc externalizationVersionUID=" + version
            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
