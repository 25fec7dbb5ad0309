package wt.change2;

import java.io.InvalidClassException;

/**
 * This is an abstract class for the business object ChangeItemResourceMaster.  This class provides methods for getting the
 *  attributes for ChangeItemResourceMaster.
 */

public abstract class _ChangeItemResourceMaster extends com.ptc.windchill.linkeddata.WTIteratedResourceMaster implements java.io.Externalizable {
	/**
	 * Java serialization id only; the externalized format is checked against
	 * EXTERNALIZATION_VERSION_UID instead.
	 */
	static final long serialVersionUID = 1;

	/**
	* This is the name of the resource bundle that corrosponds to this class.
	*/
	static final String RESOURCE = "wt.change2.change2Resource";

	/**
	* This is the full class name of the concrete class that corresponds to this class.
	*/
	static final String CLASSNAME = wt.change2.ChangeItemResourceMaster.class.getName();

	/**
	* This is the logical identifier for the name attribute.
	*/
	public static final String NAME = "name";

	/**
	* This is the logical identifier for the number attribute.
	*/
	public static final String NUMBER = "number";

	/**
	 * Gets the name value for this ChangeItemResourceMaster.
	 * @return The name value for this ChangeItemResourceMaster.
	 */
	public java.lang.String getName() {
		// The cast fails with ClassCastException if the stored name value is not a String.
		return (java.lang.String) get(NAME);
	}

	/**
	 * Gets the number value for this ChangeItemResourceMaster.
	 * @return The number value for this ChangeItemResourceMaster.
	 */
	public java.lang.String getNumber() {
		return (java.lang.String) get(NUMBER);
	}

	/**
	* getConceptualClassname gets the name associated with the conceptual class associated with ChangeItemResourceMaster
	* @return the name of the conceptual class as a String.
	*/
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	* getClassInfo gets the ClassInfo object associated with ChangeItemResourceMaster
	*/
	public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {
		return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
	}

	/**
	* getType gets a String object value that represents the type of this object.
	* This string is the I18N'ed string form of the class name.
	* @return String representation of the type
	*/
	public String getType() {
		// An introspection failure is swallowed, and the type falls back to the tail of the class
		// name at '.'.
		try {
			return getClassInfo().getDisplayName();
		} catch (wt.introspection.WTIntrospectionException e) {
		} // ignore
		return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
	}

	public void writeExternal( java.io.ObjectOutput output )
		throws java.io.IOException {
		// The version id is written before any parent state so readExternal can pick a reader
		// first; both sides must keep this order.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal( output );
	}

	/**
	* Writes only the super class state of this object to the given stream.
	*/
	protected void super_writeExternal_ChangeItemResourceMaster( java.io.ObjectOutput output )
		throws java.io.IOException {
		// Writes the parent state without this class's version id, for subclasses that lay out
		// their own stream.
		super.writeExternal( output );
	}

	public void readExternal( java.io.ObjectInput input )
		throws java.io.IOException, ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		// A top-level read passes false for withinSuper and ignoreThisVersion, so the parent state
		// is read as well.
		readVersion((ChangeItemResourceMaster) this, input, readSerialVersionUID, false, false);
	}

	/**
	* Reads only the super class state of this object from the given stream.
	*/
	protected void super_readExternal_ChangeItemResourceMaster( java.io.ObjectInput input )
		throws java.io.IOException, ClassNotFoundException {
		super.readExternal( input );
	}

	public void writeExternal( wt.pds.PersistentStoreIfc stream )
		throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal( stream );
	}

	public void readExternal( wt.pds.PersistentRetrieveIfc stream )
		throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal( stream );
	}

	/**
	 * Reader for the version whose id matches the method name suffix. This class adds no fields,
	 * so it only reads the parent state, and skips even that when withinSuper says the caller has
	 * already read it.
	 */
	boolean readVersion4863914443657299695L (java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper)
		throws java.io.IOException, ClassNotFoundException {
			if (!withinSuper) {
				super.readExternal(input);
			}
		
		return true;
	}

	/**
	* This is the main readVersion method for this class.  If readSerialVersionUID is equal to
	* EXTERNALIZATION_VERSION_UID, the object is deserialized by the readVersion method of the
	* current version.  Otherwise readOldVersion is called.
	*/
	protected boolean readVersion
		(ChangeItemResourceMaster thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
		 boolean ignoreThisVersion)
		throws java.io.IOException, ClassNotFoundException {

		boolean doingOldVersion = false;
		
		/*
		 * The current version is read by its own readVersion method, which also reads the
		 * super class state unless ignoreThisVersion is set.
		 */
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion4863914443657299695L(input, readSerialVersionUID, ignoreThisVersion);
		} 

		// This statement will invoke readOldVersion and keep its result
		ignoreThisVersion = readOldVersion(input, readSerialVersionUID, withinSuper, ignoreThisVersion);
		
		/*
		 * If we read an old version from PDS then request that the object be re-written to
		 * the database.
		 */
		if ( input instanceof wt.pds.PDSObjectInput ) {
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}

		return ignoreThisVersion;
	}

	protected boolean super_readVersion_ChangeItemResourceMaster
		(_ChangeItemResourceMaster thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
		 boolean ignoreThisVersion)
		throws java.io.IOException, ClassNotFoundException {
		return super.readVersion
			(thisObj, input, readSerialVersionUID, withinSuper, ignoreThisVersion);
	}

	/*
	 * This method is called by readVersion when this class is not capable of deserializing the incoming object.
	 * No old versions are supported, so an InvalidClassException is thrown.
	 */
	boolean readOldVersion
		(java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
		 boolean ignoreThisVersion)
		throws java.io.IOException, ClassNotFoundException {
		// Every id other than EXTERNALIZATION_VERSION_UID ends here, so this class reads no stream
		// written with another layout.
		throw new InvalidClassException(CLASSNAME, 
						"Local class not compatible: stream classdesc externalizationVersionUID=" + 
						readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	/**
	 * Compared with the first long of each incoming stream; it has to change whenever the written
	 * layout changes.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 4863914443657299695L;
}
