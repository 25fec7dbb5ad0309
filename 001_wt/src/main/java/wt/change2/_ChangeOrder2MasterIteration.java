/*
 * Holds a link whose role B is a ChangeOrder2, built on ForeignKeyLink and adding no fields of its
 * own. Role access goes through the inherited getRoleBObject and setRoleBObject with casts, and
 * the role names are published as MASTER_ROLE and ITERATION_ROLE. Stream serialization writes a
 * version stamp ahead of the parent's data. readExternal reads that stamp back and hands it to
 * readVersion, which accepts only the matching value and otherwise ends in InvalidClassException.
 * Datastore reads and writes pass straight to the parent.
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

public abstract class _ChangeOrder2MasterIteration extends ForeignKeyLink implements Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Names the concrete subclass rather than this abstract base, so getConceptualClassname,
	 * introspection and the incompatibility message all report the subclass name.
	 */
	static final String CLASSNAME = ChangeOrder2MasterIteration.class.getName();




	public ChangeOrder2 getIteration() {
		// The cast throws ClassCastException if role B holds an object that is not a ChangeOrder2.
		return (ChangeOrder2)getRoleBObject();
	}
	protected void setIteration(ChangeOrder2 iteration) throws wt.util.WTPropertyVetoException {
		setRoleBObject((ChangeOrder2)iteration);
	}



	/**
	 * Method to handle structural inheritance of ChangeOrder2MasterIteration 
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
			// When introspection throws, the label falls back to the class name without its
			// package, e.g. ChangeOrder2MasterIteration.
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
		// The stamp must come first because readExternal reads it before anything else in order to
		// pick a reader.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal(output);
	}

	protected void super_writeExternal_ChangeOrder2MasterIteration(java.io.ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}


	/**
	 * Reads this object's data from the stream.
	 * @param input ObjectInput stream
	 **/
	public void readExternal(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		long exv = input.readLong();
		// levelsDown is false here, so the parent's state is read from the stream before this
		// class's part, which is empty.
		readVersion((ChangeOrder2MasterIteration) this, input, exv, false, false);
	}

	protected void super_readExternal_ChangeOrder2MasterIteration(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;




	public void writeExternal(wt.pds.PersistentStoreIfc store) throws SQLException , DatastoreException {
		super.writeExternal(store);

	}




	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws SQLException , DatastoreException {
		super.readExternal(retrieve);
	}

	boolean readVersion2454203546147727912L(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown) throws IOException, ClassNotFoundException {
		// With levelsDown true the parent's data is not read here, and since this class has no
		// fields nothing at all is consumed.
		if(!levelsDown)
			super.readExternal(input);


		return true;
	}

	protected boolean readVersion(ChangeOrder2MasterIteration changeOrder2MasterIteration, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// A stream stamped with this class's value takes the current reader; any other stamp goes
		// to readOldVersion, which in this class throws.
		if(internalVersionUID == EXTERNALIZATION_VERSION_UID)
			return readVersion2454203546147727912L(input, internalVersionUID, levelsDown);
		boolean readOld = readOldVersion(input, internalVersionUID, levelsDown, roleARead);
		// Reached only if readOldVersion returns; an object read from a PDSObjectInput stream then
		// has EvolvableHelper request a rewrite of it.
		if(input instanceof PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return readOld;
	}

	protected boolean super_readVersion_ChangeOrder2MasterIteration(_ChangeOrder2MasterIteration _changeOrder2MasterIteration, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		return super.readVersion(_changeOrder2MasterIteration, input, internalVersionUID, levelsDown, roleARead);
	}

	boolean readOldVersion(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean preferReadDefault) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(_ChangeOrder2MasterIteration.CLASSNAME,
		("Local class not compatible: stream classdesc externalizationVersionUID=") + internalVersionUID + (" local class externalizationVersionUID=") + _ChangeOrder2MasterIteration.EXTERNALIZATION_VERSION_UID);
	}
	public static final String MASTER_ROLE = "master";
	public static final String ITERATION_ROLE = "iteration";
}
