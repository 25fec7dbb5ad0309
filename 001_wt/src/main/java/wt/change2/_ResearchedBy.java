package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.archive.Archiveable;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;
import wt.vc.VersionToVersionLink;

/**
 * Link between a versionable change item (role A) and the change analysis (role B).
 */
@SuppressWarnings ("serial")
public abstract class _ResearchedBy extends VersionToVersionLink implements ResearchedByIfc, Archiveable, Federatable, Externalizable
{

	// transient has no effect on a static field; these constants are not written by writeExternal
	// in any case.
	transient static final long serialVersionUID = 1L;	
	transient static final String RESOURCE = "wt.change2.change2Resource";
	// This names the concrete ResearchedBy subclass, not this abstract class, so every instance
	// reports that one conceptual name.
	transient static final String CLASSNAME = ResearchedBy.class.getName();
	
	/**
	 * Role name of the change analysis.
	 */	
	public static final String CHANGE_ANALYSIS_ROLE = "theChangeAnalysis";
	
	/**
	 * Role name of the change analysis seen through its interface.
	 */
	public static final String CHANGE_ANALYSIS_IFC_ROLE = "theChangeAnalysisIfc";
    
	/**
	 * This will hold the federation information attached to the link.
	 */
	FederatableInfo federatableInfo;
	
    /**
     * Externalization Version UID
     */
    public static final long EXTERNALIZATION_VERSION_UID = 836198092899313377L;
    
    /**
	 * Change item at role A.
	 */
	public VersionableChangeItem getChangeItem()
	{
		// Throws ClassCastException if role A holds an object that is not a VersionableChangeItem.
		return (VersionableChangeItem)getRoleAObject();
	}

	/**
	 * Change item at role A.
	 */
	public void setChangeItem(VersionableChangeItem theChangeItem) throws wt.util.WTPropertyVetoException
	{
		setRoleAObject(theChangeItem);
	}

	/**
	 * Change analysis at role B.
	 */
	public ChangeAnalysis getChangeAnalysis()
	{
		return ((ChangeAnalysis)getRoleBObject());
	}

	/**
	 * Change analysis at role B.
	 */
	public void setChangeAnalysis(ChangeAnalysis theChangeAnalysis) throws wt.util.WTPropertyVetoException
	{
		setRoleBObject(theChangeAnalysis);
	}

	/**
	 * Change analysis at role B, seen through its interface.
	 */
	public ChangeAnalysisIfc getChangeAnalysisIfc()
	{
		// Reads role B as a ChangeAnalysis first, so the cast to the interface never fails on its
		// own.
		return (ChangeAnalysisIfc)getChangeAnalysis();
	}

	/**
	 * Change analysis at role B, set through its interface.
	 */
	public void setChangeAnalysisIfc(ChangeAnalysisIfc changeanalysisifc) throws wt.util.WTPropertyVetoException
	{
		// The argument is cast to the concrete ChangeAnalysis, so an implementation of the
		// interface that is not a ChangeAnalysis throws ClassCastException.
		setChangeAnalysis((ChangeAnalysis)changeanalysisifc);
	}

	/**
	 * Federation information of this link.
	 */
	public FederatableInfo getFederatableInfo()
	{
		return federatableInfo;
	}

	/**
	 * Federation information of this link; must not be null.
	 */
	public void setFederatableInfo(FederatableInfo newFederatableInfo) throws wt.util.WTPropertyVetoException
	{
		// Validation runs before the assignment, so a vetoed null leaves the previous value in
		// place.
		federatableInfoValidate(newFederatableInfo);
		federatableInfo = newFederatableInfo;
	}

	void federatableInfoValidate(FederatableInfo newFederatableInfo) throws wt.util.WTPropertyVetoException
	{
		// The veto event carries both the current and the rejected value for listeners and
		// messages.
		if(newFederatableInfo == null)
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] { new PropertyDisplayName(CLASSNAME, "federatableInfo") }, new PropertyChangeEvent(this, "federatableInfo", federatableInfo, newFederatableInfo));
	}

	/**
	 * Returns the conceptual class name of this instance.
	 */
	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	/**
	 * Get the class info of this object.
	 */
	public ClassInfo getClassInfo() throws WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Get the type string of this object.
	 */
	public String getType()
	{
		try
		{
			return getClassInfo().getDisplayName();
		}
		catch(WTIntrospectionException wte)
		{
			// Introspection failure falls back to a name derived from the class name, so this
			// method never throws.
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/**
	 * Serializes this instance into the specified stream.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		// The version id goes first so readExternal can choose the matching reader before any link
		// data is consumed.
		stream.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(stream);
		// Federation info travels only on plain object streams. readVersion836198092899313377L
		// makes the same PDS test, and the two must stay in step or the reader will misalign.
		if(!(stream instanceof PDSObjectOutput))
		{
			stream.writeObject(federatableInfo);
		}
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ResearchedBy#writeExternal
	 */
	protected void super_writeExternal_ResearchedBy(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
	}

	/**
	 * Deserializes this instance from the specified stream.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		// This must read the same leading long that writeExternal wrote.
		long serialVersionID = stream.readLong();
		readVersion((ResearchedBy)this, stream, serialVersionID, false, false);
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ResearchedBy#readExternal
	 */
	protected void super_readExternal_ResearchedBy(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	// This class stores no columns of its own; the row is whatever the superclass writes.
	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException
	{
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException
	{
		super.readExternal(retrieve);
	}

	boolean readVersion836198092899313377L(ObjectInput stream, long serialVersionID, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// superCalled means the caller already read the superclass portion, and reading it again
		// would consume the wrong bytes.
		if(!superCalled)
			super.readExternal(stream);
		// PDS streams carry no federation info, so the field keeps its current value.
		if(!(stream instanceof PDSObjectInput))
		{
			federatableInfo = (FederatableInfo)stream.readObject();
		}
		return true;
	}

	/**
	 * Reads the instance data for the given externalization version.
	 * @see ResearchedBy#readExternal
	 */
	protected boolean readVersion(ResearchedBy ResearchedByThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		int latestVersion = 1;
		// Only the current version is read here. Any other id goes to readOldVersion, which throws
		// unless overridden.
		if(serialVersionID == 836198092899313377L)
			return readVersion836198092899313377L(stream, serialVersionID, superCalled);
		boolean result = readOldVersion(stream, serialVersionID, superClassDeserializedD, superCalled);
		// This is reached only when an override of readOldVersion accepts old data; a PDS-backed
		// blob is then asked to be rewritten in the current format.
		if(stream instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	/**
	 * This method can be used by subclasses to override de-externalizing the super0xx portion of the object.
	 * @see ResearchedBy#readExternal
	 */
	protected boolean super_readVersion_ResearchedBy(_ResearchedBy ResearchedByThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		return super.readVersion((VersionToVersionLink)ResearchedByThis, stream, serialVersionID, superClassDeserializedD, superCalled);
	}

	boolean readOldVersion(ObjectInput stream, long serialVersionID, boolean superClassDeserialized, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// The message gives both ids, e.g. a stream id of 5 against the local 836198092899313377.
		throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(serialVersionID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
	}
}
