/*
 * Models the version-to-version link that joins a ChangeAnalysis in role A to an AnalysisActivity
 * in role B. It also exposes both ends through the ChangeAnalysisIfc and AnalysisActivityIfc types
 * by casting to and from the concrete classes. A FederatableInfo field rides along, and its setter
 * refuses null. Externalization writes a version long, then the superclass state, then the
 * federatable info unless the stream is a PDS stream. readExternal reads the long, and readVersion
 * decodes only the current version, in that same order. Database store and retrieve delegate to
 * the superclass without this field.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 *<br>Class Name:   _DetailedBy
 *<br>Superclass:   wt.vc.VersionToVersionLink
 *<br>Is abstract:  true
 *
 */
public abstract class _DetailedBy extends wt.vc.VersionToVersionLink implements DetailedByIfc, wt.fc.archive.Archiveable, wt.ufid.Federatable, java.io.Externalizable
{
    static final long serialVersionUID = 1;
    //--------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = DetailedBy.class.getName();

    //--------------------------------------------------------------------------------
    // VARIABLES
    //--------------------------------------------------------------------------------
    public static final String CHANGE_ANALYSIS_ROLE = "theChangeAnalysis";
    public static final String ANALYSIS_ACTIVITY_ROLE = "theAnalysisActivity";
    public static final String CHANGE_ANALYSIS_IFC_ROLE = "theChangeAnalysisIfc";
    public static final String ANALYSIS_ACTIVITY_IFC_ROLE = "theAnalysisActivityIfc";
    
    /**
     * Not initialized, so it stays null until setFederatableInfo succeeds or a non-PDS stream is
     * read.
     */
    wt.ufid.FederatableInfo federatableInfo;
    
    //--------------------------------------------------------------------------------
    // CLASS ACCESSORS
    //--------------------------------------------------------------------------------
    public ChangeAnalysis getChangeAnalysis()
    {
        // Casts the role A object, so any other type stored there raises ClassCastException.
        return (ChangeAnalysis) getRoleAObject();
    }
    
    public void setChangeAnalysis(ChangeAnalysis _theValue)
            throws WTPropertyVetoException
    {
        setRoleAObject(_theValue);
    }
   
    public AnalysisActivity getAnalysisActivity()
    {
        return (AnalysisActivity) getRoleBObject();
    }
    
    public void setAnalysisActivity(AnalysisActivity _theValue)
            throws WTPropertyVetoException
    {
        setRoleBObject(_theValue);
    }

    public wt.change2.ChangeAnalysisIfc getChangeAnalysisIfc()
    {
        // Returns the concrete ChangeAnalysis as its interface type, so it reads role A.
        return getChangeAnalysis();
    }
    
    public void setChangeAnalysisIfc(wt.change2.ChangeAnalysisIfc _theValue)
            throws WTPropertyVetoException
    {
        // Casts to ChangeAnalysis, so an implementation of the interface that is not a
        // ChangeAnalysis raises ClassCastException before the role is set.
        setChangeAnalysis((ChangeAnalysis)_theValue);
    }
    
    public wt.change2.AnalysisActivityIfc getAnalysisActivityIfc()
    {
        return getAnalysisActivity();
    }
    
    public void setAnalysisActivityIfc(wt.change2.AnalysisActivityIfc _theValue)
            throws WTPropertyVetoException
    {
        // As in setChangeAnalysisIfc, only an AnalysisActivity passes the cast, and the value then
        // becomes role B.
        setAnalysisActivity((AnalysisActivity)_theValue);
    }


    
    //--------------------------------------------------------------------------------
    // wt.ufid.Federatable IMPLEMENTATION
    //--------------------------------------------------------------------------------
    public wt.ufid.FederatableInfo getFederatableInfo()
    {
        return federatableInfo;
    }
    
    public void setFederatableInfo(wt.ufid.FederatableInfo _theValue)
            throws WTPropertyVetoException
    {
        // Validation runs before assignment, so a vetoed value leaves the field unchanged.
        federatableInfoValidate(_theValue);
        federatableInfo = _theValue;
    }
   
    void federatableInfoValidate(wt.ufid.FederatableInfo _theValue)
            throws WTPropertyVetoException
    {
        // Null is the only value rejected. The veto cites message key "22" of wt.fc.fcResource
        // with the property's display name, and its PropertyChangeEvent carries the current value
        // as old and null as new.
        if (_theValue == null)
            throw new WTPropertyVetoException("wt.fc.fcResource",
                            "22",
                            new Object[] {new PropertyDisplayName(CLASSNAME,"federatableInfo")},
                            new PropertyChangeEvent(this,"federatableInfo",federatableInfo,_theValue));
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
     * WTStringUtilities.tail on the conceptual class name with '.' as separator.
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
    public static final long EXTERNALIZATION_VERSION_UID = 836198092899313377L;

    public void writeExternal(ObjectOutput output)
        throws IOException
    {
        // The order is version long, superclass state, then federatableInfo;
        // readVersion836198092899313377L reads in that order, so moving a write breaks reading.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // On a PDS output stream the federatable info is left out, and the matching read skips it
        // under the same test.
        if (!(output instanceof PDSObjectOutput))
            output.writeObject(federatableInfo);
    }

    protected void super_writeExternal_DetailedBy(ObjectOutput output)
        throws IOException
    {
        super.writeExternal(output);
    }

    public void readExternal(ObjectInput input)
        throws IOException,
               ClassNotFoundException
    {
        long _version = input.readLong();
        readVersion((DetailedBy)this,input,_version,false,false);
    }

    protected void super_readExternal_DetailedBy(ObjectInput input)
        throws IOException,
               ClassNotFoundException
    {
        super.readExternal(input);
    }

    /**
     * Only the superclass writes database state; federatableInfo has no store or retrieve step at
     * this level.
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

    boolean readVersion836198092899313377L(ObjectInput input,long version,boolean checkpoint)
            throws IOException,
                   ClassNotFoundException
    {
        // With checkpoint set, the superclass state is skipped and only this level's field is
        // read.
        if (!checkpoint)
        {
            super.readExternal(input);
        }
        // Mirrors the write condition; the value is assigned directly, so the non-null check in
        // federatableInfoValidate does not apply.
        if (!(input instanceof PDSObjectInput))
            federatableInfo = (wt.ufid.FederatableInfo) input.readObject();
        return true;
    }

    protected boolean readVersion(DetailedBy persistedObject,ObjectInput input,long version,boolean evolving,boolean checkpoint)
            throws IOException,
                   ClassNotFoundException
    {
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion836198092899313377L(input,version,checkpoint);
        // Any other version goes to readOldVersion; if that returns and the input is a
        // PDSObjectInput, the object is flagged so the evolved blob gets rewritten.
        boolean _readVersion = readOldVersion(input,version,evolving,checkpoint);
        if (input instanceof PDSObjectInput)
            EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return _readVersion;
    }

    protected boolean super_readVersion_DetailedBy(_DetailedBy persistedObject,ObjectInput input,long version,boolean checkpoint,boolean evolving)
            throws IOException,
                   ClassNotFoundException
    {
        return super.readVersion(persistedObject,input,version,checkpoint,evolving);
    }

    /**
     * Rejects any stream whose version differs from EXTERNALIZATION_VERSION_UID and names both
     * values in the exception message.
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
