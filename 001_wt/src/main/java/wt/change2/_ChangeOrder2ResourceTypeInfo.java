/*
 * A field-less value object that ChangeOrder2Resource holds as its type info. Its stream form is
 * only the version stamp. Stream input reads the stamp and checks it in readVersion. Both
 * datastore methods do nothing. toString and introspection use the concrete subclass name.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.ObjectMappable;
import wt.introspection.WTIntrospectionException;
import wt.pds.PDSObjectInput;
import wt.pom.DatastoreException;

public abstract class _ChangeOrder2ResourceTypeInfo implements ObjectMappable, Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = ChangeOrder2ResourceTypeInfo.class.getName();




	public String toString() {
		// Prints the concrete class name, since the object has no state to show.
		return getConceptualClassname();
	}

	/**
	 * Method to handle structural inheritance of ChangeOrder2ResourceTypeInfo 
	 *  
	**/
	public String getConceptualClassname() {
		return CLASSNAME;
	}


	/**
	 * Method to return ClassInfo object. 
	 */
	public wt.introspection.ClassInfo getClassInfo() throws WTIntrospectionException {
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}


	/**
	 * Writes this object's data to the stream.
	 * @param output ObjectOutput stream
	 **/
	public void writeExternal(java.io.ObjectOutput output) throws IOException {
		// No superclass data is written, so this single long is the whole stream form of the
		// class.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
	}


	/**
	 * Reads this object's data from the stream.
	 * @param input ObjectInput stream
	 **/
	public void readExternal(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		long exv = input.readLong();
		// levelsDown and roleARead do not affect the matching path, because there is no parent
		// state to read.
		readVersion((ChangeOrder2ResourceTypeInfo) this, input, exv, false, false);
	}
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;




	/**
	 * Empty because the class has no columns of its own; ChangeOrder2Resource stores the object
	 * through store.writeObject.
	 */
	public void writeExternal(wt.pds.PersistentStoreIfc store) throws SQLException , DatastoreException {

	}




	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws SQLException , DatastoreException {

	}

	boolean readVersion957977401221134810L(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown) throws IOException, ClassNotFoundException {

		// Nothing more is read: the stamp, already consumed by readExternal, is everything the
		// stream holds for this class.
		return true;
	}

	protected boolean readVersion(ChangeOrder2ResourceTypeInfo changeOrder2ResourceTypeInfo, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// Any other stamp ends in InvalidClassException from readOldVersion.
		if(internalVersionUID == EXTERNALIZATION_VERSION_UID)
			return readVersion957977401221134810L(input, internalVersionUID, levelsDown);
		boolean readOld = readOldVersion(input, internalVersionUID, levelsDown, roleARead);
		if(input instanceof PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return readOld;
	}

	boolean readOldVersion(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean preferReadDefault) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(_ChangeOrder2ResourceTypeInfo.CLASSNAME,
		("Local class not compatible: stream classdesc externalizationVersionUID=") + internalVersionUID + (" local class externalizationVersionUID=") + _ChangeOrder2ResourceTypeInfo.EXTERNALIZATION_VERSION_UID);
	}
}
