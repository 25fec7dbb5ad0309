/*
 * Generated base of ContentReplRecordIdentity holding one name property. setName checks the name's
 * stored length against an upper limit. That limit is read lazily from introspection metadata and
 * cached in the static NAME_UPPER_LIMIT. The stream form writes the version UID, then the
 * superclass data, then the name. Reading dispatches on the UID and rejects any other value with
 * InvalidClassException.
 */
package wt.dataops.replication;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.dataops.DataMaintRecordIdentity;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.util.WTPropertyVetoException;

public  abstract  class _ContentReplRecordIdentity extends DataMaintRecordIdentity  implements Externalizable
{

	/**
	 * RESOURCE is the name of the properties file containing Strings displayed to the user.
	 */
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.dataops.replication.replicationResource";
	/**
	 * CLASSNAME is the name of the concrete class ContentReplRecordIdentity.
	 */
	static final String CLASSNAME = ContentReplRecordIdentity.class.getName();
	public static final String NAME = "name";

	/**
	 * Shared by all instances; -1 means the limit has not been loaded yet, and any value below 1
	 * makes nameValidate load it again.
	 */
	static int NAME_UPPER_LIMIT = -1;
	String name;



	/**
	*Accessor method for the property name.
	*@return String
	**/
	public  String  getName()
	{
		return name;
	
	}
	/**
	*Modifier method for the property name.
	*@param String to which name will be set.
	*@exception wt.util.WTPropertyVetoException Thrown to block a property value change. 
	**/
	public  void  setName(String name)throws  wt.util.WTPropertyVetoException
	{
		nameValidate((String)name);
		this.name = name;
	}
	void nameValidate(String name)throws wt.util.WTPropertyVetoException
	{
		// The limit is looked up on the first validation, not at class load, so introspection is
		// touched only when a name is set.
		if (NAME_UPPER_LIMIT < 1)
		{
			try
			{
				ClassInfo propertyclassInfo = WTIntrospector.getClassInfo(_ContentReplRecordIdentity.CLASSNAME);
				java.beans.PropertyDescriptor propdesc = propertyclassInfo.getPropertyDescriptor((_ContentReplRecordIdentity.NAME));
				// Taken from the UpperLimit value on the name property's descriptor; if
				// introspection throws, 200 is used instead.
				NAME_UPPER_LIMIT = ((Integer)propdesc.getValue("UpperLimit")).intValue();
			}
			catch(WTIntrospectionException intropspectionexception)
			{
				NAME_UPPER_LIMIT = 200;
			}
		}
		 // A null name always passes; otherwise PersistenceHelper.checkStoredLength must accept
		 // the name against NAME_UPPER_LIMIT.
		 if (name != null && !PersistenceHelper.checkStoredLength(name.toString(),_ContentReplRecordIdentity.NAME_UPPER_LIMIT,true))
		{
			throw new WTPropertyVetoException("wt.introspection.introspectionResource","20",(new Object[]
			{
				new PropertyDisplayName(_ContentReplRecordIdentity.CLASSNAME, _ContentReplRecordIdentity.NAME), String.valueOf(Math.min(NAME_UPPER_LIMIT,PersistenceHelper.DB_MAX_SQL_STRING_SIZE/PersistenceHelper.DB_MAX_BYTES_PER_CHAR))
			}),
			new PropertyChangeEvent(this,_ContentReplRecordIdentity.NAME,this.name,name));
		}
		return;
	}
	/**
	 * Default Constructor for creating the object ContentReplRecordIdentity.
	 */
	public  _ContentReplRecordIdentity()
	{
		super();
	}


	public  String  getConceptualClassname()
	{
		// Returns the concrete ContentReplRecordIdentity class name, so getClassInfo resolves
		// metadata for the subclass.
		return _ContentReplRecordIdentity.CLASSNAME;
	}



	public  ClassInfo  getClassInfo()throws  WTIntrospectionException
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}
	/**
	 * EXTERNALIZATION_VERSION_UID = -7374949219857230591L
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -7374949219857230591L;
	/**
	 *This method is provided as part of the Externalizable Interface.
	 */
	public  void  writeExternal(ObjectOutput output)throws IOException
	{
		// The UID is written before the superclass data, which is the order readExternal and
		// readVersion_7374949219857230591L expect.
		output.writeLong(_ContentReplRecordIdentity.EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		// The name is written last and is read back last, as a String that may be null.
		output.writeObject(this.name);
	}
	protected void super_writeExternal_ContentReplRecordIdentity(ObjectOutput output)throws IOException	{
		super.writeExternal(output);
	}


	/**
	 *This method is provided as part of the Externalizable Interface.
	 * It reads the version UID and lets readVersion read the rest.
	 */
	public  void  readExternal(ObjectInput input)throws IOException, ClassNotFoundException
	{
		long version = input.readLong();
		readVersion( (ContentReplRecordIdentity) this , input, version, false, false);
	}
	protected void super_readExternal_ContentReplRecordIdentity(ObjectInput input)throws IOException, ClassNotFoundException{
		super.readExternal(input);
	}


	  boolean readVersion_7374949219857230591L(ObjectInput input,long version,boolean _blindLoad)throws IOException, ClassNotFoundException
	  {
	  	// A blind load skips the superclass fields and reads only the name.
	  	if(!_blindLoad)super.readExternal(input);
		// The name is assigned directly, without nameValidate, so a stored name is restored even
		// if it exceeds the current limit.
		name = (String)input.readObject();
		return true;
	  }
	protected boolean readVersion(ContentReplRecordIdentity thisContentReplRecordIdentity,ObjectInput input,long version,boolean _constructorCalled, boolean _blindLoad )throws IOException, ClassNotFoundException
	{
		if(version == EXTERNALIZATION_VERSION_UID){
			return readVersion_7374949219857230591L(input,version,_blindLoad);
		}
		else{
			// No earlier format is accepted, so an unknown UID raises InvalidClassException here
			// and the rewrite request is never reached.
			boolean _containsOldFormat = readOldVersion(input,version,_constructorCalled, _blindLoad );
			if (input instanceof PDSObjectInput)
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			return _containsOldFormat;
		}
	}
	protected boolean super_readVersion_ContentReplRecordIdentity(_ContentReplRecordIdentity thisContentReplRecordIdentity,ObjectInput input,long version,boolean _constructorCalled,boolean _blindLoad)throws IOException, ClassNotFoundException{
		return  super.readVersion(thisContentReplRecordIdentity,input,version,_constructorCalled,_blindLoad);
	}
	boolean readOldVersion(ObjectInput input,long version,boolean _constructorCalled,boolean _blindLoad)throws IOException, ClassNotFoundException
	{
			// The message reports both UIDs, the one read from the stream and the local one, to
			// show the mismatch.
			throw new InvalidClassException(CLASSNAME,
			"Local class not compatible: stream classdesc externalizationVersionUID=" + version +
			  " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}
}
