/*
 * Extends ChangeItemResourceMaster without adding state. It supplies the class name used for
 * introspection and the UI label. It also wraps the parent's stream serialization with a version
 * stamp: writeExternal writes the stamp and then the parent's data. readExternal reads the stamp
 * and passes it to readVersion, which reads the parent's data only when the stamp matches and
 * otherwise throws InvalidClassException. Datastore reads and writes go straight to the parent.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.introspection.WTIntrospectionException;
import wt.pds.PDSObjectInput;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

public abstract class _ChangeOrder2ResourceMaster extends ChangeItemResourceMaster implements Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * Holds the concrete subclass's name, so instances report that name rather than this base's.
	 */
	static final String CLASSNAME = ChangeOrder2ResourceMaster.class.getName();




	/**
	 * Method to handle structural inheritance of ChangeOrder2ResourceMaster 
	 *  
	**/
	public String getConceptualClassname() {
		return CLASSNAME;
	}


	/**
	 * Method to return ClassInfo object. 
	 */
	public wt.introspection.ClassInfo getClassInfo() throws WTIntrospectionException {
		// The lookup is keyed by the conceptual name, so an override of getConceptualClassname
		// changes which metadata is found.
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}


	/**
	 * Method to return unqualified type name for UI. 
	 */
	public String getType() {
		try {
			// If the lookup throws, the label becomes the class name without its package, e.g.
			// ChangeOrder2ResourceMaster.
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
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal(output);
	}

	/**
	 * Gives subclasses the parent's serialization directly, without the version stamp that
	 * writeExternal adds.
	 */
	protected void super_writeExternal_ChangeOrder2ResourceMaster(java.io.ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}


	/**
	 * Reads this object's data from the stream.
	 * @param input ObjectInput stream
	 **/
	public void readExternal(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		long exv = input.readLong();
		// Passing levelsDown false makes the reader also restore the parent's state.
		readVersion((ChangeOrder2ResourceMaster) this, input, exv, false, false);
	}

	protected void super_readExternal_ChangeOrder2ResourceMaster(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}
	public static final long EXTERNALIZATION_VERSION_UID = 7989977823323970435L;




	public void writeExternal(wt.pds.PersistentStoreIfc store) throws SQLException , DatastoreException {
		super.writeExternal(store);

	}



	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws SQLException , DatastoreException {
		super.readExternal(retrieve);

	}

	boolean readVersion7989977823323970435L(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown) throws IOException, ClassNotFoundException {
		if(!levelsDown)
			super.readExternal(input);


		return true;
	}

	protected boolean readVersion(ChangeOrder2ResourceMaster changeOrder2ResourceMaster, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// Only an exact stamp match takes the normal path. A stream stamped 1, for example, fails
		// in readOldVersion with a message ending "stream classdesc externalizationVersionUID=1
		// local class externalizationVersionUID=" followed by this class's stamp.
		if(internalVersionUID == EXTERNALIZATION_VERSION_UID)
			return readVersion7989977823323970435L(input, internalVersionUID, levelsDown);
		boolean readOld = readOldVersion(input, internalVersionUID, levelsDown, roleARead);
		// Reached only if readOldVersion returns; for PDSObjectInput streams, EvolvableHelper is
		// then asked to request a rewrite of the object.
		if(input instanceof PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return readOld;
	}

	protected boolean super_readVersion_ChangeOrder2ResourceMaster(_ChangeOrder2ResourceMaster _changeOrder2ResourceMaster, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		return super.readVersion(_changeOrder2ResourceMaster, input, internalVersionUID, levelsDown, roleARead);
	}

	boolean readOldVersion(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean preferReadDefault) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(_ChangeOrder2ResourceMaster.CLASSNAME,
		("Local class not compatible: stream classdesc externalizationVersionUID=") + internalVersionUID + (" local class externalizationVersionUID=") + _ChangeOrder2ResourceMaster.EXTERNALIZATION_VERSION_UID);
	}
}
