package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;
import wt.workflow.engine.WfVotingEventAudit;

/**
 * Link between a review workflow record (role A) and a workflow voting event audit (role B).
 */
@SuppressWarnings ("serial")
public abstract class _ReviewVotingEventAuditVotingEventAudit extends ForeignKeyLink implements Externalizable
{

	transient static final long serialVersionUID = 1L;
	transient static final String RESOURCE = "wt.change2.change2Resource";
	// This names the concrete subclass, so the conceptual name and error messages refer to it.
	transient static final String CLASSNAME = ReviewVotingEventAuditVotingEventAudit.class.getName();
	
	/**
	 *  Constant representing role A: review workflow record. 
	 */
	public static final String REVIEW_VOTING_EVENT_AUDIT_ROLE = "reviewVotingEventAudit";
	
	/**
	 * Constant representing role B: VotingEventAudit.
	 */
	public static final String VOTING_EVENT_AUDIT_ROLE = "votingEventAudit";
	
	/**
	 * Externalization Version UID.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
	
	/**
	 * Returns the review Workflow Record object.
	 */
	public WorkflowRecord getReviewVotingEventAudit()
	{
		// Throws ClassCastException if role A holds something other than a WorkflowRecord.
		return (WorkflowRecord)getRoleAObject();
	}

	/**
	 * Sets the review Workflow Record object.
	 */
	public void setReviewVotingEventAudit(WorkflowRecord theReviewVotingEventAudit) throws wt.util.WTPropertyVetoException
	{
		setRoleAObject(theReviewVotingEventAudit);
	}

	/**
	 * VotingEventAudit object.
	 */
	public WfVotingEventAudit getVotingEventAudit()
	{
		// Throws ClassCastException if role B holds something other than a WfVotingEventAudit.
		return ((WfVotingEventAudit)getRoleBObject());
	}

	/**
	 * VotingEventAudit object.
	 */
	public void setVotingEventAudit(WfVotingEventAudit theVotingEventAudit) throws wt.util.WTPropertyVetoException
	{
		setRoleBObject(theVotingEventAudit);
	}

	/**
	 * Returns the conceptual class name of this instance.
	 */
	public String getConceptualClassname()
	{
		// This always returns the concrete subclass name, constant for every instance.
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
	 *  Serializes this instance into the specified stream.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException
	{
		// The version id is written ahead of the superclass data, matching the read order in
		// readExternal.
		stream.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(stream);
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditVotingEventAudit#writeExternal
	 */
	protected void super_writeExternal_ReviewVotingEventAuditVotingEventAudit(ObjectOutput stream) throws IOException
	{
		// This writes only the superclass portion, with no version header.
		super.writeExternal(stream);
	}

	/**
	 *  Deserializes the instance data for this instance from the passed input stream.
	 */
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		// This reads the version header before anything else, then dispatches on it.
		long serialVersionID = stream.readLong();
		readVersion((ReviewVotingEventAuditVotingEventAudit)this, stream, serialVersionID, false, false);
	}

	/** This method can be used by subclasses to override externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditVotingEventAudit#readExternal
	 */
	protected void super_readExternal_ReviewVotingEventAuditVotingEventAudit(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException
	{
		// The link adds no columns; the superclass writes the whole row.
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException
	{
		super.readExternal(retrieve);
	}

	boolean readVersion2454203546147727912L(ObjectInput stream, long serialVersionID, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// This version adds no fields. The superclass portion is read unless the caller already
		// read it.
		if(!superCalled)
			super.readExternal(stream);
		return true;
	}

	/**
	 * Reads the instance data for the given externalization version.
	 * @see ReviewVotingEventAuditVotingEventAudit#readExternal
	 */
	protected boolean readVersion(ReviewVotingEventAuditVotingEventAudit ReviewVotingEventAuditVotingEventAuditThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		int latestVersion = 1;
		// Only the current id is handled here, and every other id goes to readOldVersion.
		if(serialVersionID == 2454203546147727912L)
			return readVersion2454203546147727912L(stream, serialVersionID, superCalled);
		boolean result = readOldVersion(stream, serialVersionID, superClassDeserializedD, superCalled);
		// An old version accepted by an override on a PDS stream triggers a rewrite request for
		// the blob.
		if(stream instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	/**
	 * This method can be used by subclasses to override de-externalizing the super0xx portion of the object.
	 * @see ReviewVotingEventAuditVotingEventAudit#readExternal
	 */
	protected boolean super_readVersion_ReviewVotingEventAuditVotingEventAudit(_ReviewVotingEventAuditVotingEventAudit ReviewVotingEventAuditVotingEventAuditThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		return super.readVersion((wt.fc.ForeignKeyLink)ReviewVotingEventAuditVotingEventAuditThis, stream, serialVersionID, superClassDeserializedD, superCalled);
	}

	boolean readOldVersion(ObjectInput stream, long serialVersionID, boolean superClassDeserialized, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// The message gives both ids so a mismatch can be traced to the stream or the local class.
		throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(serialVersionID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
	}
}
