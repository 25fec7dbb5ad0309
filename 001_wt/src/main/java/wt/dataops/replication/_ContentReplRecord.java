/*
 * Generated base of ContentReplRecord holding three properties: a required ReplicationStatus, a
 * required reference to a ContReplHistory, and an optional reference to a ReplicaVault. Each
 * setter validates before assigning, so a vetoed value leaves the field unchanged. There are two
 * persistence paths. The stream path writes the version UID, then the superclass data, then the
 * status string and the two references, in that fixed order. The datastore path stores columns
 * keyed by the property names. readExternal dispatches on the UID read first, and any UID other
 * than the current one raises InvalidClassException.
 */
package wt.dataops.replication;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.dataops.DataMaintRecord;
import wt.fc.EnumeratedType;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectReference;
import wt.fv.master.ContReplHistory;
import wt.fv.master.ReplicaVault;
import wt.fv.master.ReplicationStatus;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public  abstract  class _ContentReplRecord extends DataMaintRecord  implements ReplicaVaultSupport,Externalizable
{

	/**
	 * RESOURCE is the name of the properties file containing Strings displayed to the user.
	 */
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.dataops.replication.replicationResource";
	/**
	 * CLASSNAME is the name of the concrete class ContentReplRecord.
	 */
	static final String CLASSNAME = ContentReplRecord.class.getName();

	public static final String STATUS = "status";
	/**
	 * Exposed as EnumeratedType by the getter and setter but stored as ReplicationStatus.
	 */
	ReplicationStatus status;



	public  EnumeratedType  getStatus()
	{
		return status;
	
	}
	public  void  setStatus(EnumeratedType status)throws  wt.util.WTPropertyVetoException
	{
		statusValidate((EnumeratedType)status);
		// Any EnumeratedType that is not a ReplicationStatus fails this cast with
		// ClassCastException after passing validation.
		this.status = (ReplicationStatus)status;
	}
	void statusValidate(EnumeratedType status)throws wt.util.WTPropertyVetoException
	{

		 // Status is required: null is vetoed with key 22 of the fc resource, carrying the
		 // property's display name and the old and new values.
		 if (status == null)
			   {
				throw new WTPropertyVetoException("wt.fc.fcResource","22",(new Object[]
			   {
			   		new PropertyDisplayName(_ContentReplRecord.CLASSNAME, STATUS)
			   }),
				   new PropertyChangeEvent(this,STATUS,this.status,status));
			   }

		return;
	}
	public static final String CONT_REPL_HISTORY = "theContReplHistory";

	/**
	* The Identification for the property
	**/
	public static final String CONT_REPL_HISTORY_REFERENCE = "theContReplHistoryReference";

	ObjectReference theContReplHistoryReference;



	/****
	* Accessor method for the property theContReplHistoryReference.
	* @return wt.fv.master.ContReplHistory
	*/
	public  ContReplHistory  getContReplHistory()
	{
		ContReplHistory ref0=null;
		// A null reference gives null; otherwise getObject resolves the referenced
		// ContReplHistory.
		if(theContReplHistoryReference != null)ref0=(ContReplHistory)(theContReplHistoryReference.getObject());
		return ref0;
	
	}
	/****
	* Accessor method for the property theContReplHistoryReference.
	* @return wt.fc.ObjectReference
	*/
	public  ObjectReference  getContReplHistoryReference()
	{
		return theContReplHistoryReference;
	
	}
	/****
	* Modifier method for the property theContReplHistoryReference.
	* @param wt.fv.master.ContReplHistory to which theContReplHistoryReference will be set.
	* @exception wt.util.WTPropertyVetoException Thrown to block a property value change. 
	* @exception wt.util.WTException General exception.
	*/
	public  void  setContReplHistory(ContReplHistory theContReplHistory) throws  wt.util.WTPropertyVetoException,WTException
	{
		// Passing null produces a null reference, which theContReplHistoryReferenceValidate
		// rejects, so setContReplHistory(null) always throws a veto.
		setContReplHistoryReference(theContReplHistory==null?(ObjectReference)null:(ObjectReference)ObjectReference.newObjectReference(theContReplHistory));
	}
	/****
	* Modifier method for the property theContReplHistoryReference.
	* @param wt.fc.ObjectReference to which theContReplHistoryReference will be set.
	* @exception wt.util.WTPropertyVetoException Thrown to block a property value change. 
	*/
	public  void  setContReplHistoryReference(ObjectReference theContReplHistoryReference)throws  wt.util.WTPropertyVetoException
	{
		theContReplHistoryReferenceValidate((ObjectReference)theContReplHistoryReference);
		this.theContReplHistoryReference = theContReplHistoryReference;
	}
	void theContReplHistoryReferenceValidate(ObjectReference theContReplHistoryReference)throws wt.util.WTPropertyVetoException
	{

		// The history reference is required: it is rejected when it is null or when it names no
		// referenced class.
		if (theContReplHistoryReference == null || theContReplHistoryReference.getReferencedClass()==null)
		{
		 throw new WTPropertyVetoException("wt.introspection.introspectionResource","22",(new Object[]
			{
				new PropertyDisplayName(_ContentReplRecord.CLASSNAME,_ContentReplRecord.CONT_REPL_HISTORY_REFERENCE)
			}),
			new PropertyChangeEvent(this,_ContentReplRecord.CONT_REPL_HISTORY_REFERENCE,this.theContReplHistoryReference, theContReplHistoryReference));
		}

		if (theContReplHistoryReference != null && theContReplHistoryReference.getReferencedClass()!=null)
		 {
			// The referenced class must be ContReplHistory or a subclass of it; a reference to a
			// ReplicaVault, for example, is vetoed with key 35.
			if( !(wt.fv.master.ContReplHistory.class.isAssignableFrom( theContReplHistoryReference.getReferencedClass() ) ))
			{
			   throw new WTPropertyVetoException("wt.introspection.introspectionResource","35",(new Object[]
			   {
					 new PropertyDisplayName(_ContentReplRecord.CLASSNAME,_ContentReplRecord.CONT_REPL_HISTORY_REFERENCE),"ObjectReference"
			   }),
			   new PropertyChangeEvent(this,_ContentReplRecord.CONT_REPL_HISTORY_REFERENCE,this.theContReplHistoryReference,theContReplHistoryReference));
			}
		}
		return;
	}

	/**
	 * Unlike the history reference, this one may be null; validation skips null references and
	 * references with no class.
	 */
	ObjectReference theReplicaVaultReference;



	/**
	* Accessor method for the property theReplicaVaultReference.
	* @return wt.fv.master.ReplicaVault
	*/
	public  ReplicaVault  getReplicaVault()
	{
		ReplicaVault ref0=null;
		if(theReplicaVaultReference != null)ref0=(ReplicaVault)(theReplicaVaultReference.getObject());
		return ref0;
	
	}
	/**
	* Accessor method for the property theReplicaVaultReference.
	* @return wt.fc.ObjectReference
	*/
	public  ObjectReference  getReplicaVaultReference()
	{
		return theReplicaVaultReference;
	
	}
	/**
	* Modifier method for the property theReplicaVaultReference.
	* @param wt.fv.master.ReplicaVault to which theReplicaVaultReference will be set.
	* @exception wt.util.WTPropertyVetoException Thrown to block a property value change. 
	* @exception wt.util.WTException General exception.
	*/
	public  void  setReplicaVault(ReplicaVault theReplicaVault) throws  wt.util.WTPropertyVetoException,WTException
	{
		setReplicaVaultReference(theReplicaVault==null?(ObjectReference)null:(ObjectReference)ObjectReference.newObjectReference(theReplicaVault));
	}
	/**
	* Modifier method for the property theReplicaVaultReference.
	* @param wt.fc.ObjectReference to which theReplicaVaultReference will be set.
	* @exception wt.util.WTPropertyVetoException Thrown to block a property value change. 
	*/
	public  void  setReplicaVaultReference(ObjectReference theReplicaVaultReference)throws  wt.util.WTPropertyVetoException
	{
		theReplicaVaultReferenceValidate((ObjectReference)theReplicaVaultReference);
		this.theReplicaVaultReference = theReplicaVaultReference;
	}
	void theReplicaVaultReferenceValidate(ObjectReference theReplicaVaultReference)throws wt.util.WTPropertyVetoException
	{

		if (theReplicaVaultReference != null && theReplicaVaultReference.getReferencedClass()!=null)
		 {
			// Only the type is checked: a non-null reference must point at ReplicaVault or a
			// subclass of it, otherwise it is vetoed with key 35.
			if( !(wt.fv.master.ReplicaVault.class.isAssignableFrom( theReplicaVaultReference.getReferencedClass() ) ))
			{
			   throw new WTPropertyVetoException("wt.introspection.introspectionResource","35",(new Object[]
			   {
					 new PropertyDisplayName(_ContentReplRecord.CLASSNAME,"theReplicaVaultReference"),"ObjectReference"
			   }),
			   new PropertyChangeEvent(this,"theReplicaVaultReference",this.theReplicaVaultReference,theReplicaVaultReference));
			}
		}
		return;
	}
	/**
	 * Default Constructor for creating the object ContentReplRecord.
	 */
	public  _ContentReplRecord()
	{
		super();
	}


	public  String  getConceptualClassname()
	{
		// CLASSNAME names the concrete ContentReplRecord, so introspection and display use the
		// subclass's metadata.
		return _ContentReplRecord.CLASSNAME;
	}



	public  ClassInfo  getClassInfo()throws  WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}
	public  String  getType()
	{
		String type = null;
		try
		{
			type = this.getClassInfo().getDisplayName();
		}
		catch(WTIntrospectionException e)
		{
			// If introspection fails, the type falls back to the text after the last dot, so
			// wt.dataops.replication.ContentReplRecord becomes ContentReplRecord.
			type = WTStringUtilities.tail(getConceptualClassname(),'.');
		}
		return type;
	}
	/**
	 * EXTERNALIZATION_VERSION_UID = 5493025012152226076L
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 5493025012152226076L;
	/**
	 *This method is provided as part of the Externalizable Interface.
	 */
	public  void  writeExternal(ObjectOutput output)throws IOException
	{
		// The UID goes first so readExternal can choose the matching reader before it touches any
		// field.
		output.writeLong(_ContentReplRecord.EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		// Status is written as its string value, or as null, instead of the enum object; the
		// reader turns it back into a ReplicationStatus.
		output.writeObject(this.status==null?null:this.status.getStringValue());
		output.writeObject(this.theContReplHistoryReference);
		// This write order must match readVersion5493025012152226076L exactly: status, then
		// history reference, then vault reference.
		output.writeObject(this.theReplicaVaultReference);
	}
	/**
	 * Lets a subclass run the superclass stream writer directly, without going through this
	 * class's writeExternal.
	 */
	protected void super_writeExternal_ContentReplRecord(ObjectOutput output)throws IOException	{
		super.writeExternal(output);
	}


	/**
	 *This method is provided as part of the Externalizable Interface.
	 * It reads the version UID and lets readVersion read the rest.
	 */
	public  void  readExternal(ObjectInput input)throws IOException, ClassNotFoundException
	{
		long version = input.readLong();
		// this is cast to ContentReplRecord, so a subclass that is not a ContentReplRecord fails
		// here with ClassCastException.
		readVersion( (ContentReplRecord) this , input, version, false, false);
	}
	protected void super_readExternal_ContentReplRecord(ObjectInput input)throws IOException, ClassNotFoundException{
		super.readExternal(input);
	}


	/**
	 * Writes the persistent attributes of this object to the datastore.
	 */

	  public  void  writeExternal(PersistentStoreIfc output)throws SQLException, DatastoreException
	  {
	  	super.writeExternal(output);
	  	// The column stores status.toString(), while the stream form uses getStringValue.
	  	output.setString(STATUS, this.status==null?null:this.status.toString());
	  	output.writeObject(CONT_REPL_HISTORY_REFERENCE,this.theContReplHistoryReference,ObjectReference.class,true);
	  	output.writeObject("theReplicaVaultReference",this.theReplicaVaultReference,ObjectReference.class,true);
	  }


	/**
	 * Reads the persistent attributes of this object from the datastore.
	 */

	  public  void  readExternal(PersistentRetrieveIfc input)throws SQLException, DatastoreException
	  {
	  	super.readExternal(input);
	  	String status = input.getString(STATUS);
	  	// A null column leaves the current status field untouched.
	  	if (status != null)
	  	{
	  		// The constrained enum for this class's status property is tried first; if it yields
	  		// null, the value is converted with ReplicationStatus.toReplicationStatus.
	  		this.status =   (ReplicationStatus) ClassInfo.getConstrainedEnum(this.getClass(),STATUS,status);
	  		if(this.status==null)
	  		{
				this.status = ReplicationStatus.toReplicationStatus(status);
			}
		}
		theContReplHistoryReference = (ObjectReference)input.readObject(CONT_REPL_HISTORY_REFERENCE, theContReplHistoryReference, ObjectReference.class,true);
		theReplicaVaultReference = (ObjectReference)input.readObject("theReplicaVaultReference", theReplicaVaultReference, ObjectReference.class,true);
	}

	  boolean readVersion5493025012152226076L(ObjectInput input,long version,boolean _blindLoad)throws IOException, ClassNotFoundException
	  {
	  	// With _blindLoad set, the superclass fields are assumed already consumed and are not read
	  	// again.
	  	if(!_blindLoad)super.readExternal(input);
	  	String tmp2 = (String)input.readObject();
		try{
			// If the string is not a recognised enumerated-type form, WTInvalidParameterException
			// leads to a direct ReplicationStatus lookup.
			status = (ReplicationStatus) EnumeratedTypeUtil.toEnumeratedType(tmp2);
		}catch(WTInvalidParameterException wtipe)
		{
			status = ReplicationStatus.toReplicationStatus(tmp2);
		}
		theContReplHistoryReference = (ObjectReference)input.readObject();
		theReplicaVaultReference = (ObjectReference)input.readObject();
		return true;
	  }
	protected boolean readVersion(ContentReplRecord thisContentReplRecord,ObjectInput input,long version,boolean _constructorCalled, boolean _blindLoad )throws IOException, ClassNotFoundException
	{
		if(version == EXTERNALIZATION_VERSION_UID){
			return readVersion5493025012152226076L(input,version,_blindLoad);
		}
		else{
			// readOldVersion accepts no earlier format, so this branch always ends in
			// InvalidClassException before any rewrite is requested.
			boolean _containsOldFormat = readOldVersion(input,version,_constructorCalled, _blindLoad );
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			return _containsOldFormat;
		}
	}
	/**
	 * Lets a subclass run DataMaintRecord's version dispatch, skipping this class's override.
	 */
	protected boolean super_readVersion_ContentReplRecord(_ContentReplRecord thisContentReplRecord,ObjectInput input,long version,boolean _constructorCalled,boolean _blindLoad)throws IOException, ClassNotFoundException{
		return  super.readVersion(thisContentReplRecord,input,version,_constructorCalled,_blindLoad);
	}
	boolean readOldVersion(ObjectInput input,long version,boolean _constructorCalled,boolean _blindLoad)throws IOException, ClassNotFoundException
	{
			throw new InvalidClassException(CLASSNAME,
			"Local class not compatible: stream classdesc externalizationVersionUID=" + version +
			  " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
