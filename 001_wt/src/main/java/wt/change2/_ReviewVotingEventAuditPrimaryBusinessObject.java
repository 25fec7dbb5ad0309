package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.fc.Persistable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Link between a review workflow record (role A) and any Persistable acting as the primary
 * business object (role B).
 */
@SuppressWarnings ("serial")
public abstract class _ReviewVotingEventAuditPrimaryBusinessObject extends ForeignKeyLink implements Externalizable
{

	transient static final long serialVersionUID = 1L;
	transient static final String RESOURCE = "wt.change2.change2Resource";
	// This names the concrete subclass, so getConceptualClassname and the error messages report
	// that name.
	transient static final String CLASSNAME = ReviewVotingEventAuditPrimaryBusinessObject.class.getName();
	
	/**
	 *  Constant representing role A: review workflow record. 
	 */
	public static final String REVIEW_VOTING_EVENT_AUDIT_ROLE = "reviewVotingEventAudit";
	
	/**
	 * Constant representing role B: primary business object.
	 */
	public static final String PRIMARY_BUSINESS_OBJECT_ROLE = "primaryBusinessObject";
	
	/**
     * Externalization Version UID 
     */
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
	
	/**
	 * Review workflow record at role A.
	 */
	public WorkflowRecord getReviewVotingEventAudit()
	{
		// Throws ClassCastException if role A holds something other than a WorkflowRecord.
		return (WorkflowRecord)getRoleAObject();
	}

	/**
	 * Review workflow record at role A.
	 */
	public void setReviewVotingEventAudit(WorkflowRecord theReviewVotingEventAudit) throws wt.util.WTPropertyVetoException
	{
		setRoleAObject(theReviewVotingEventAudit);
	}

	/**
	 * Primary business object at role B.
	 */
	public Persistable getPrimaryBusinessObject()
	{
		// There is no cast here; role B may hold any Persistable.
		return getRoleBObject();
	}


	/**
	 * Primary business object at role B.
	 */
	public void setPrimaryBusinessObject(Persistable thePrimaryBusinessObject) throws wt.util.WTPropertyVetoException
	{
		setRoleBObject(thePrimaryBusinessObject);
	}

	/**
	 * Returns the conceptual class name of this instance.
	 */
	public String getConceptualClassname()
	{
		// This always returns the concrete subclass name, even from code in this abstract class.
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
			// This never throws: on an introspection failure it falls back to a name derived from
			// the class name.
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	/**
	 * Serializes this instance into the specified stream.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		// The version id must precede the superclass data, because readExternal reads it first to
		// choose a reader.
		stream.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(stream);
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditPrimaryBusinessObject#writeExternal
	 */
	protected void super_writeExternal_ReviewVotingEventAuditPrimaryBusinessObject(ObjectOutput stream) throws IOException
	{
		// This writes only the superclass portion; no version header is added.
		super.writeExternal(stream);
	}

	/**
	 * Deserializes the instance data for this instance from the passed input stream.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		// This reads the header written by writeExternal before any link data.
		long serialVersionID = stream.readLong();
		readVersion((ReviewVotingEventAuditPrimaryBusinessObject)this, stream, serialVersionID, false, false);
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditPrimaryBusinessObject#readExternal
	 */
	protected void super_readExternal_ReviewVotingEventAuditPrimaryBusinessObject(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException
	{
		// The link stores no columns of its own beyond the superclass's.
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException
	{
		super.readExternal(retrieve);
	}

	boolean readVersion2454203546147727912L(ObjectInput stream, long serialVersionID, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// This version has no fields of its own. The superclass portion is skipped when the caller
		// already read it.
		if(!superCalled)
			super.readExternal(stream);
		return true;
	}

	/**
	 * Reads the instance data for the given externalization version.
	 * @see ReviewVotingEventAuditPrimaryBusinessObject#readExternal
	 */
	protected boolean readVersion(ReviewVotingEventAuditPrimaryBusinessObject ReviewVotingEventAuditPrimaryBusinessObjectThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		int latestVersion = 1;
		// Each link class checks only its own version id, even where ids are equal across classes.
		if(serialVersionID == 2454203546147727912L)
			return readVersion2454203546147727912L(stream, serialVersionID, superCalled);
		// Any other id goes to readOldVersion, which throws InvalidClassException unless
		// overridden.
		boolean result = readOldVersion(stream, serialVersionID, superClassDeserializedD, superCalled);
		// Only an accepted old version on a PDS stream asks for the blob to be rewritten.
		if(stream instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	/**
	 * This method can be used by subclasses to override de-externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditPrimaryBusinessObject#readExternal
	 */
	protected boolean super_readVersion_ReviewVotingEventAuditPrimaryBusinessObject(_ReviewVotingEventAuditPrimaryBusinessObject ReviewVotingEventAuditPrimaryBusinessObjectThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		return super.readVersion((wt.fc.ForeignKeyLink)ReviewVotingEventAuditPrimaryBusinessObjectThis, stream, serialVersionID, superClassDeserializedD, superCalled);
	}

	boolean readOldVersion(ObjectInput stream, long serialVersionID, boolean superClassDeserialized, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// The message gives both the stream id and the local id 2454203546147727912.
		throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(serialVersionID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
	}
}
