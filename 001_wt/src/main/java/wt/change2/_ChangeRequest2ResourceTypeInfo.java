package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ObjectMappable;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

/**
 * Type info for the ChangeRequest2Resource class. It carries no data
 * of its own.
 */
public abstract class _ChangeRequest2ResourceTypeInfo implements ObjectMappable, Externalizable {

	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	/**
	 * This is the concrete subclass name, which toString and introspection report.
	 */
	static final String CLASSNAME = ChangeRequest2ResourceTypeInfo.class.getName ();


	/**
	 * Returns the name of the class that this class is conceptually a
	 * subclass of.
	 */
	@Override
	public String toString () {
		// Every instance prints the same class name, because the type carries no per-instance
		// data.
		return getConceptualClassname ();
	}


	/**
	 * Gets the name of the class that this class is conceptually a
	 * subclass of.
	 */
	public String getConceptualClassname () {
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
	 * Externalization version UID.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;


	/**
	 * Externalize.
	 * @param output Output target.
	 * @exception IOException I/O failure during write.
	 */
	@Override
	public void writeExternal (ObjectOutput output) throws IOException {
		// The whole stream form is this one 8-byte long, since there is no superclass state and no
		// field to write.
		output.writeLong (EXTERNALIZATION_VERSION_UID);
	}


	/**
	 * Internalize.
	 * @param input Input source.
	 * @exception IOException I/O failure during read.
	 */
	@Override
	public void readExternal (ObjectInput input)
			throws IOException, ClassNotFoundException {
		// Reads back exactly the one long that writeExternal wrote.
		long inputVersion = input.readLong ();
		readVersion ((ChangeRequest2ResourceTypeInfo)this,input,inputVersion,false,false);
	}


	/** 
	 * Persistent store externalization method; writes nothing.
	 *
	 * @param psi Persistent store output.
	 * @exception SQLException SQL logic exception.
	 * @exception DatastoreException generic storage exception.
	 */
	public void writeExternal (PersistentStoreIfc psi)
			throws SQLException, DatastoreException {
	}


	/** 
	 * Persistent store internalization method; reads nothing.
	 *
	 * @param pri Persistent store input.
	 * @exception SQLException SQL logic exception.
	 * @exception DatastoreException generic storage exception.
	 */
	public void readExternal (PersistentRetrieveIfc pri) 
			throws SQLException, DatastoreException {
	}


	/**
	 * Reads the current externalization version.
	 */
	boolean readVersion957977401221134810L (ObjectInput input, long inputVersion, boolean localOnly)
			throws IOException, ClassNotFoundException {
		// Nothing follows the version, so localOnly has no effect here.
		boolean returnValue = true;

		return returnValue;
	}


	/**
	 * Dispatches the read on the stream's externalization version; old
	 * versions go to readOldVersion.
	 */
	protected boolean readVersion (ChangeRequest2ResourceTypeInfo _instance, ObjectInput input, long inputVersion,boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		boolean returnValue = true;
		// Any other UID goes to readOldVersion, which throws.
		if (inputVersion == EXTERNALIZATION_VERSION_UID) {
			returnValue = readVersion957977401221134810L(input, inputVersion, localOnly);
		} else {
			returnValue = readOldVersion(input, inputVersion,readAll, localOnly);

			// Reached only if readOldVersion returns; only for PDSObjectInput reads is a rewrite
			// requested.
			if(input instanceof PDSObjectInput) {
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
		}
		return returnValue;
	}


	/**
	 * Handles an externalization version other than the current one; no old
	 * versions are supported, so this always throws.
	 */
	boolean readOldVersion (ObjectInput input, long inputVersion, boolean readAll, boolean localOnly)
			throws IOException, ClassNotFoundException {
		// The message reports both UIDs, for example stream 5 against local 957977401221134810.
		throw new InvalidClassException (
				CLASSNAME,
				"Local class not compatible: stream classdesc externalizationVersionUID=" + inputVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}


}
