/*
 * Links a ChangeOrder2ResourceMaster in role A to a ChangeOrder2Resource in role B, built on
 * ForeignKeyLink with no fields of its own. The typed getters and setters cast to and from the
 * inherited role-object accessors. The master setter is public, while the iteration setter is
 * protected. Stream serialization puts a version stamp ahead of the parent's data, and readVersion
 * accepts only the matching stamp. Datastore reads and writes go straight to the parent.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.ForeignKeyLink;
import wt.introspection.WTIntrospectionException;
import wt.pds.PDSObjectInput;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

public abstract class _ChangeOrder2ResourceMasterIteration extends ForeignKeyLink implements Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = ChangeOrder2ResourceMasterIteration.class.getName();




	/**
	 * Throws ClassCastException if role A holds something other than a ChangeOrder2ResourceMaster.
	 */
	public ChangeOrder2ResourceMaster getMaster() {
		return (ChangeOrder2ResourceMaster)getRoleAObject();
	}
	/**
	 * Any WTPropertyVetoException comes from setRoleAObject.
	 */
	public void setMaster(ChangeOrder2ResourceMaster master) throws wt.util.WTPropertyVetoException {
		setRoleAObject((ChangeOrder2ResourceMaster)master);
	}




	public ChangeOrder2Resource getIteration() {
		return (ChangeOrder2Resource)getRoleBObject();
	}
	/**
	 * Protected, so only subclasses and classes in wt.change2 can repoint the iteration end.
	 */
	protected void setIteration(ChangeOrder2Resource iteration) throws wt.util.WTPropertyVetoException {
		setRoleBObject((ChangeOrder2Resource)iteration);
	}



	/**
	 * Method to handle structural inheritance of ChangeOrder2ResourceMasterIteration 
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
	 * Method to return unqualified type name for UI. 
	 */
	public String getType() {
		try {
			return getClassInfo().getDisplayName();
		} catch(WTIntrospectionException wte) {
			return WTStringUtilities.tail(getConceptualClassname(),'.');
		}
	}


	/**
	 * Writes this object's data to the stream.
	 * @param output ObjectOutput stream
	 **/
	public void writeExternal(java.io.ObjectOutput output) throws IOException {
		// Writing the stamp ahead of the parent's data lets readExternal choose a reader before it
		// consumes anything else.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal(output);
	}

	protected void super_writeExternal_ChangeOrder2ResourceMasterIteration(java.io.ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}


	/**
	 * Reads this object's data from the stream.
	 * @param input ObjectInput stream
	 **/
	public void readExternal(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		long exv = input.readLong();
		// roleARead is false here, and readVersion forwards it to readOldVersion as
		// preferReadDefault.
		readVersion((ChangeOrder2ResourceMasterIteration) this, input, exv, false, false);
	}

	protected void super_readExternal_ChangeOrder2ResourceMasterIteration(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;




	public void writeExternal(wt.pds.PersistentStoreIfc store) throws SQLException , DatastoreException {
		super.writeExternal(store);

	}




	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws SQLException , DatastoreException {
		// Nothing is read beyond the parent's columns, which matches the store-side writeExternal.
		super.readExternal(retrieve);
	}

	boolean readVersion2454203546147727912L(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown) throws IOException, ClassNotFoundException {
		// Skipped when levelsDown is true; because this class has no fields, nothing is then
		// consumed.
		if(!levelsDown)
			super.readExternal(input);


		return true;
	}

	protected boolean readVersion(ChangeOrder2ResourceMasterIteration changeOrder2ResourceMasterIteration, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// A stream written with this class's stamp reads normally; a stream stamped 7, for
		// example, goes to readOldVersion and ends in InvalidClassException.
		if(internalVersionUID == EXTERNALIZATION_VERSION_UID)
			return readVersion2454203546147727912L(input, internalVersionUID, levelsDown);
		boolean readOld = readOldVersion(input, internalVersionUID, levelsDown, roleARead);
		if(input instanceof PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return readOld;
	}

	protected boolean super_readVersion_ChangeOrder2ResourceMasterIteration(_ChangeOrder2ResourceMasterIteration _changeOrder2ResourceMasterIteration, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// Gives subclasses the parent's readVersion, bypassing the stamp check done here.
		return super.readVersion(_changeOrder2ResourceMasterIteration, input, internalVersionUID, levelsDown, roleARead);
	}

	boolean readOldVersion(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean preferReadDefault) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(_ChangeOrder2ResourceMasterIteration.CLASSNAME,
		("Local class not compatible: stream classdesc externalizationVersionUID=") + internalVersionUID + (" local class externalizationVersionUID=") + _ChangeOrder2ResourceMasterIteration.EXTERNALIZATION_VERSION_UID);
	}
	/**
	 * Role names for the role A end (the master) and the role B end (the iteration), which
	 * getMaster and getIteration read.
	 */
	public static final String MASTER_ROLE = "master";
	public static final String ITERATION_ROLE = "iteration";
}
