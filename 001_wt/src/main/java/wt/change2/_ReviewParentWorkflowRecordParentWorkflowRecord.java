/*
 * Links one WorkflowRecord at role A to another WorkflowRecord at role B on top of ForeignKeyLink,
 * keeping both in the inherited role slots, and gives the link a versioned Java externalization.
 * writeExternal puts a long version id in front of the superclass data, and readExternal reads
 * that long first and hands it to readVersion, which accepts only the same id. Any other id goes
 * to readOldVersion, which as written here throws an InvalidClassException. The datastore store
 * and retrieve paths add nothing of their own and go straight to the superclass.
 */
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

/**
 * Link between a review workflow record and its parent workflow record.
 */
@SuppressWarnings("serial")
public abstract class _ReviewParentWorkflowRecordParentWorkflowRecord extends ForeignKeyLink implements Externalizable
{
	static final long serialVersionUID = 1L;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = ReviewParentWorkflowRecordParentWorkflowRecord.class.getName();

	/**
	 * Role name for the WorkflowRecord at role A, reached through getReviewParentWorkflowRecord
	 * and setReviewParentWorkflowRecord.
	 */
	public static final String REVIEW_PARENT_WORKFLOW_RECORD_ROLE = "reviewParentWorkflowRecord";
	/**
	 * Role name for the WorkflowRecord at role B, reached through getParentWorkflowRecord and
	 * setParentWorkflowRecord.
	 */
	public static final String PARENT_WORKFLOW_RECORD_ROLE = "parentWorkflowRecord";
	
	/**
	 * Externalization Version UID 
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
	
	/**
	 * Casts role A to WorkflowRecord, so any other object held there fails with a
	 * ClassCastException.
	 */
	public WorkflowRecord getReviewParentWorkflowRecord()
	{
		return (WorkflowRecord)getRoleAObject();
	}

	public void setReviewParentWorkflowRecord(WorkflowRecord theReviewParentWorkflowRecord) throws wt.util.WTPropertyVetoException
	{
		setRoleAObject(theReviewParentWorkflowRecord);
	}

	public WorkflowRecord getParentWorkflowRecord()
	{
		return ((WorkflowRecord)getRoleBObject());
	}

	public void setParentWorkflowRecord(WorkflowRecord theParentWorkflowRecord) throws wt.util.WTPropertyVetoException
	{
		setRoleBObject(theParentWorkflowRecord);
	}

	/**
	 * CLASSNAME names the concrete subclass, so introspection and getType work from that class
	 * rather than this abstract one.
	 */
	public String getConceptualClassname()
	{
		return CLASSNAME;
	}

	public ClassInfo getClassInfo() throws WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	 * Uses the introspected display name; if introspection fails, it falls back to the class name
	 * cut at the '.' separator by WTStringUtilities.tail.
	 */
	public String getType()
	{
		try
		{
			return getClassInfo().getDisplayName();
		}
		catch(WTIntrospectionException wte)
		{
			return WTStringUtilities.tail(getConceptualClassname(), '.');
		}
	}

	public void writeExternal(ObjectOutput stream) throws IOException
	{
		// The version long must come before the superclass data, because readExternal reads it
		// first to choose how to parse the rest.
		stream.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(stream);
	}

	/**
	 * Writes only the superclass portion, without the version long.
	 */
	protected void super_writeExternal_ReviewParentWorkflowRecordParentWorkflowRecord(ObjectOutput stream) throws IOException
	{
		super.writeExternal(stream);
	}

	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		long serialVersionID = stream.readLong();
		// Both flags are false because no superclass data has been read yet at this point.
		readVersion((ReviewParentWorkflowRecordParentWorkflowRecord)this, stream, serialVersionID, false, false);
	}

	protected void super_readExternal_ReviewParentWorkflowRecordParentWorkflowRecord(ObjectInput stream) throws IOException, ClassNotFoundException
	{
		super.readExternal(stream);
	}

	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException
	{
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc retrieve) throws SQLException, DatastoreException
	{
		super.readExternal(retrieve);
	}

	/**
	 * When superCalled is true, the caller has already read the superclass portion, and reading it
	 * again would consume bytes that belong to later data; this link stores no fields of its own.
	 */
	boolean readVersion2454203546147727912L(ObjectInput stream, long serialVersionID, boolean superCalled) throws IOException, ClassNotFoundException
	{
		if(!superCalled)
			super.readExternal(stream);
		return true;
	}

	protected boolean readVersion(ReviewParentWorkflowRecordParentWorkflowRecord ReviewParentWorkflowRecordParentWorkflowRecordThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		int latestVersion = 1;
		if(serialVersionID == 2454203546147727912L)
			return readVersion2454203546147727912L(stream, serialVersionID, superCalled);
		// Only an id that differs from EXTERNALIZATION_VERSION_UID reaches this point.
		boolean result = readOldVersion(stream, serialVersionID, superClassDeserializedD, superCalled);
		// If readOldVersion returns normally for a PDSObjectInput stream, a rewrite of the stored
		// object is requested.
		if(stream instanceof PDSObjectInput)
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return result;
	}

	protected boolean super_readVersion_ReviewParentWorkflowRecordParentWorkflowRecord(_ReviewParentWorkflowRecordParentWorkflowRecord ReviewParentWorkflowRecordParentWorkflowRecordThis, ObjectInput stream, long serialVersionID, boolean superClassDeserializedD, boolean superCalled) throws IOException, ClassNotFoundException
	{
		return super.readVersion((wt.fc.ForeignKeyLink)ReviewParentWorkflowRecordParentWorkflowRecordThis, stream, serialVersionID, superClassDeserializedD, superCalled);
	}

	boolean readOldVersion(ObjectInput stream, long serialVersionID, boolean superClassDeserialized, boolean superCalled) throws IOException, ClassNotFoundException
	{
		// The message reports both the id read from the stream and the local id.
		throw new InvalidClassException(CLASSNAME, (new StringBuilder()).append("Local class not compatible: stream classdesc externalizationVersionUID=").append(serialVersionID).append(" local class externalizationVersionUID=").append(EXTERNALIZATION_VERSION_UID).toString());
	}
}
