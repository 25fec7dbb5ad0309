package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Master object for the change request resource.
 */
public abstract class _ChangeRequest2ResourceMaster extends ChangeItemResourceMaster implements Externalizable {

	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * This is the concrete subclass name, and introspection and error messages use it.
	 */
	static final String CLASSNAME = ChangeRequest2ResourceMaster.class.getName ();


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
	public static final long EXTERNALIZATION_VERSION_UID = 7989977823323970435L;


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
	protected void super_writeExternal_ChangeRequest2ResourceMaster (ObjectOutput output) throws IOException 
	{
		// Skips the version long, so pair it only with
		// super_readExternal_ChangeRequest2ResourceMaster.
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
		// Both flags are false, so the superclass state is always read from the stream.
		readVersion ((ChangeRequest2ResourceMaster)this,input,inputVersion,false,false);
	}


	/**
	 * Chain to super readExternal.
	 * @param input Input source.
	 * @exception IOException I/O failure during read.
	 */
	protected void super_readExternal_ChangeRequest2ResourceMaster (ObjectInput input)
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
	boolean readVersion7989977823323970435L (ObjectInput input, long inputVersion, boolean localOnly)
			throws IOException, ClassNotFoundException {
		boolean returnValue = true;
		if(!localOnly)
		{
		// With localOnly set nothing is read at all, because this class adds no fields.
		super.readExternal (input);
		}
		return returnValue;

	}

	/**
	 * Dispatches the read on the stream's externalization version; old
	 * versions go to readOldVersion.
	 */
	protected boolean readVersion (ChangeRequest2ResourceMaster _instance, ObjectInput input, long inputVersion,boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		boolean returnValue = true;
		// Only an exact match with 7989977823323970435 takes the current path; any other value
		// goes to readOldVersion.
		if (inputVersion == EXTERNALIZATION_VERSION_UID) {
			returnValue = readVersion7989977823323970435L(input, inputVersion, localOnly);
		} else {
			returnValue = readOldVersion(input, inputVersion,readAll, localOnly);

			// A rewrite is flagged only for PDSObjectInput reads, and only if readOldVersion
			// returned instead of throwing.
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
	protected boolean super_readVersion_ChangeRequest2ResourceMaster (_ChangeRequest2ResourceMaster _instance, ObjectInput input, long inputVersion,boolean readAll, boolean localOnly)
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
