package wt.change2;

import java.io.InvalidClassException;

import wt.util.WTPropertyVetoException;

/**
 * This is an abstract class for the business object ChangeItemResourceMasterIteration.  This class provides methods for getting and setting the
 *  attributes for ChangeItemResourceMasterIteration.
 */

public abstract class _ChangeItemResourceMasterIteration extends wt.fc.ForeignKeyLink implements java.io.Externalizable {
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
	static final String CLASSNAME = wt.change2.ChangeItemResourceMasterIteration.class.getName();

	/**
	* This is the logical identifier for the master role of ChangeItemResourceMasterIteration
	*/
	public static final String MASTER_ROLE = "master";

	/**
	* This is the logical identifier for the iteration role of ChangeItemResourceMasterIteration
	*/
	public static final String ITERATION_ROLE = "iteration";

	/**
	 * Gets the roleA value for this ChangeItemResourceMasterIteration.
	 * @return The roleA value for this ChangeItemResourceMasterIteration.
	 */
	public ChangeItemResourceMaster getMaster() {
		// Role A is the master side of the link; the cast fails with ClassCastException if role A
		// holds any other type.
		return (ChangeItemResourceMaster) getRoleAObject();
	}

	/**
	 * Sets the roleA value for this ChangeItemResourceMasterIteration.
	 * @param aRoleAObject a <code>ChangeItemResourceMaster</code> instance.
	 * See the superclass for constraints on this attribute.
	 * @see wt.fc.Link#getRoleAObject() 
	 * @see wt.fc.Link#getRoleBObject() 
	 */
	public void setMaster(ChangeItemResourceMaster aRoleAObject) 
		throws WTPropertyVetoException {
		// Any veto from the link's role setter propagates unchanged as WTPropertyVetoException.
		setRoleAObject(aRoleAObject);
	}

	/**
	 * Gets the roleB value for this ChangeItemResourceMasterIteration.
	 * @return The roleB value for this ChangeItemResourceMasterIteration.
	 */
	public ChangeItemResource getIteration() {
		// Role B is the iteration side; the cast fails with ClassCastException if role B holds
		// anything but a ChangeItemResource.
		return (ChangeItemResource) getRoleBObject();
	}

	/**
	 * Sets the roleB value for this ChangeItemResourceMasterIteration.
	 * @param aRoleBObject a <code>ChangeItemResource</code> instance.
	 * See the superclass for constraints on this attribute.
	 * @see wt.fc.Link#getRoleAObject() 
	 * @see wt.fc.Link#getRoleBObject() 
	 */
	protected void setIteration(ChangeItemResource aRoleBObject) 
		throws WTPropertyVetoException {
		// Unlike setMaster this setter is protected, so only subclasses and this package can set
		// role B.
		setRoleBObject(aRoleBObject);
	}

	/**
	* getConceptualClassname gets the name associated with the conceptual class associated with ChangeItemResourceMasterIteration
	* @return the name of the conceptual class as a String.
	*/
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	* getClassInfo gets the ClassInfo object associated with ChangeItemResourceMasterIteration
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
		try {
			// An introspection failure is swallowed, and the type falls back to the tail of the
			// class name at '.'.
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
	protected void super_writeExternal_ChangeItemResourceMasterIteration( java.io.ObjectOutput output )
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
		readVersion((ChangeItemResourceMasterIteration) this, input, readSerialVersionUID, false, false);
	}

	/**
	* Reads only the super class state of this object from the given stream.
	*/
	protected void super_readExternal_ChangeItemResourceMasterIteration( java.io.ObjectInput input )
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
	 * Reader for the version whose id matches the method name suffix. The link adds no fields of
	 * its own, so only the parent state is read, and not even that when withinSuper is set.
	 */
	boolean readVersion2454203546147727912L (java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper)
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
		(ChangeItemResourceMasterIteration thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
		 boolean ignoreThisVersion)
		throws java.io.IOException, ClassNotFoundException {

		boolean doingOldVersion = false;
		
		/*
		 * The current version is read by its own readVersion method, which also reads the
		 * super class state unless ignoreThisVersion is set.
		 */
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion2454203546147727912L(input, readSerialVersionUID, ignoreThisVersion);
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

	protected boolean super_readVersion_ChangeItemResourceMasterIteration
		(_ChangeItemResourceMasterIteration thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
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
	public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;
}
