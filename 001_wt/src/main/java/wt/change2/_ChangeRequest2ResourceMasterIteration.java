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
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Link between a ChangeRequest2ResourceMaster and a ChangeRequest2Resource.
 * The role 'master' points to the master object and the role 'iteration'
 * points to one of its iterations.
 */
public abstract class _ChangeRequest2ResourceMasterIteration extends ForeignKeyLink implements Externalizable {

	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * This is the concrete subclass name, and introspection and error messages use it.
	 */
	static final String CLASSNAME = ChangeRequest2ResourceMasterIteration.class.getName ();

	/**
	 * Role identifier string for the master role.
	 */
	public static final String MASTER_ROLE = "master";

	/**
	 * Role identifier string for the iteration role.
	 */
	public static final String ITERATION_ROLE = "iteration";


	/**
	 * master role accessor.
	 */
	public ChangeRequest2ResourceMaster getMaster () {
		// Throws ClassCastException if role A holds anything other than a
		// ChangeRequest2ResourceMaster.
		return (ChangeRequest2ResourceMaster)getRoleAObject ();
	}


	/**
	 * master role mutator.
	 * @exception WTPropertyVetoException if the role value is vetoed.
	 * @param _roleA New value for master.
	 */
	public void setMaster (ChangeRequest2ResourceMaster _roleA)
			throws WTPropertyVetoException {
		// Public, unlike setIteration, so the master can be set from outside the package; any veto
		// comes from setRoleAObject.
		setRoleAObject (_roleA);
	}


	/**
	 * iteration role accessor.
	 */
	public ChangeRequest2Resource getIteration () {
		// Throws ClassCastException if role B holds anything other than a ChangeRequest2Resource.
		return (ChangeRequest2Resource)getRoleBObject ();
	}


	/**
	 * iteration role mutator.
	 * @exception WTPropertyVetoException if the role value is vetoed.
	 * @param _roleB New value for iteration.
	 */
	protected void setIteration (ChangeRequest2Resource _roleB)
			throws WTPropertyVetoException {
		// Protected, so only subclasses and this package can repoint the iteration.
		setRoleBObject (_roleB);
	}


	/**
	 * Gets the name of the class that this class is conceptually a
	 * subclass of.
	 */
	public java.lang.String getConceptualClassname () {
		return CLASSNAME;
	}


	/**
	 * Gets the introspection class info for this class instance.
	 * @exception WTIntrospectionException Introspection utility failure.
	 * @return introspection class info for this class instance.
	 */
	public ClassInfo getClassInfo ()
			throws WTIntrospectionException {
		return WTIntrospector.getClassInfo (getConceptualClassname ());
	}


	/**
	 * Gets the localized display name for this class instance.
	 *
	 * @return localized display name for this class instance.
	 */
	public java.lang.String getType () {
		try {
			ClassInfo classInfo = getClassInfo ();

			return classInfo.getDisplayName ();
		} catch (WTIntrospectionException wie) {
			return WTStringUtilities.tail (getConceptualClassname(),'.');
		}
	}


	/**
	 * Externalization version UID.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;


	/**
	 * Externalize.
	 * @param output Output target.
	 * @exception IOException I/O failure during write.
	 */
	public void writeExternal (ObjectOutput output) throws IOException {
		// The version comes first and the superclass data second; readExternal depends on this
		// order.
		output.writeLong (EXTERNALIZATION_VERSION_UID);
		super.writeExternal (output);
	}


	/**
	 * Chain to super writeExternal.
	 * @param output Output target.
	 * @exception IOException I/O failure during write.
	 */
	protected void super_writeExternal_ChangeRequest2ResourceMasterIteration (ObjectOutput output) throws IOException {
		// Skips the version long, so pair it only with
		// super_readExternal_ChangeRequest2ResourceMasterIteration.
		super.writeExternal (output);
	}


	/**
	 * Internalize.
	 * @param input Input source.
	 * @exception IOException I/O failure during read.
	 */
	public void readExternal (ObjectInput input)
			throws IOException, ClassNotFoundException {
		long inputVersion = input.readLong ();
		// Both flags are false, so the superclass state is always read.
		readVersion ((ChangeRequest2ResourceMasterIteration)this,input,inputVersion,false,false);
	}


	/**
	 * Chain to super readExternal.
	 * @param input Input source.
	 * @exception IOException I/O failure during read.
	 */
	protected void super_readExternal_ChangeRequest2ResourceMasterIteration (ObjectInput input)
			throws IOException, ClassNotFoundException {
		super.readExternal (input);
	}


	/** 
	 * Persistent store externalization method.
	 *
	 * @param psi Persistent store output.
	 * @exception SQLException SQL logic exception.
	 * @exception DatastoreException generic storage exception.
	 */
	public void writeExternal (PersistentStoreIfc psi)
			throws SQLException, DatastoreException {
		// This class stores no columns of its own; the superclass stores all state.
		super.writeExternal (psi);
	}


	/** 
	 * Persistent store internalization method.
	 *
	 * @param pri Persistent store input.
	 * @exception SQLException SQL logic exception.
	 * @exception DatastoreException generic storage exception.
	 */
	public void readExternal (PersistentRetrieveIfc pri) 
			throws SQLException, DatastoreException {
		super.readExternal (pri);
	}


	/**
	 * Reads the current externalization version.
	 */
	boolean readVersion2454203546147727912L (ObjectInput input, long inputVersion, boolean localOnly)
			throws IOException, ClassNotFoundException {
		boolean returnValue = true;
		if(!localOnly)
		{
		// With localOnly set nothing is read, because this class adds no fields.
		super.readExternal (input);
		}
		return returnValue;

	}

	/**
	 * Dispatches the read on the stream's externalization version; old
	 * versions go to readOldVersion.
	 */
	protected boolean readVersion (ChangeRequest2ResourceMasterIteration _instance, ObjectInput input, long inputVersion,boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		boolean returnValue = true;
		// This UID is the same value as in _ChangeRequest2MasterIteration, so the check guards the
		// layout only; Java serialization has already chosen the class from the stream's class
		// descriptor.
		if (inputVersion == EXTERNALIZATION_VERSION_UID) {
			returnValue = readVersion2454203546147727912L(input, inputVersion, localOnly);
		} else {
			returnValue = readOldVersion(input, inputVersion,readAll, localOnly);

			// A rewrite is flagged only for PDSObjectInput reads, and only if readOldVersion
			// returned.
			if(input instanceof PDSObjectInput) {
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
		}
		return returnValue;
	}


	/**
	 * Chain to super readVersion.
	 * @param input 
	 * @exception IOException I/O failure during read.
	 */
	protected boolean super_readVersion_ChangeRequest2ResourceMasterIteration (_ChangeRequest2ResourceMasterIteration _instance, ObjectInput input, long inputVersion,boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		// Gives subclasses the superclass dispatch; this class's own readVersion does not call it.
		return super.readVersion (_instance,input,inputVersion,readAll,localOnly);
	}


	/**
	 * Handles an externalization version other than the current one; no old
	 * versions are supported, so this always throws.
	 */
	boolean readOldVersion (ObjectInput input, long inputVersion, boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		// Throws for every version other than the current one, naming both UIDs in the message.
		throw new InvalidClassException (
				CLASSNAME,
				"Local class not compatible: stream classdesc externalizationVersionUID=" + inputVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}


}
