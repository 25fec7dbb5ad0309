package wt.change2;

import java.io.InvalidClassException;

import wt.inf.container.WTContainedIdentified;
import wt.inf.container.WTContainerRef;

/**
 * This is an abstract class for the business object ChangeKey.  This class provides methods for getting and setting the
 *  attributes for ChangeKey.
 */

public abstract class _ChangeKey extends wt.fc.SemanticKey implements wt.org.OrganizationOwnedIdentificationObjectNamespace, wt.inf.container.WTContainerNamespace, java.io.Externalizable {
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
	static final String CLASSNAME = ChangeKey.class.getName();

	/**
	 * Gets the organizationReference value for this ChangeKey.
	 * @return The organizationReference value for this ChangeKey.
	 */
	public wt.org.WTPrincipalReference getOrganizationReference() {
		return organizationReference;
	}

	/**
	 * Sets the organizationReference value for this ChangeKey.
	 * @param organizationReference with a value satisfying the constraints of wt.org.WTPrincipalReference
	 */
	public void setOrganizationReference(wt.org.WTPrincipalReference organizationReference) 
		throws wt.util.WTPropertyVetoException {
		// Validation runs before the assignment, so a vetoed value leaves the previous reference
		// in place.
		organizationReferenceValidate(organizationReference);
		this.organizationReference = organizationReference;
	}

	/**
	* This method checks constraints for the organizationReference attribute which is a
	* member of this class.  Throws WTPropertyVetoException if the
	* constraints are not satisfied.
	* @param organizationReference the object containing the candidate value for this attribute of this class
	*/
	void organizationReferenceValidate(wt.org.WTPrincipalReference organizationReference) 
		throws wt.util.WTPropertyVetoException {
	    // Changeability is checked first, so on an unchangeable key even a null value gets this
	    // veto and not the null one.
	    if (!wt.fc.IdentityHelper.isChangeable(this)) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
						"36",
						new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "organizationReference")},
						new java.beans.PropertyChangeEvent(this,"organizationReference", this.organizationReference, organizationReference));
		}
		// Because of this check, organizationReference can never be set to null through the
		// setter.
		if (organizationReference == null) {
			throw new wt.util.WTPropertyVetoException("wt.fc.fcResource",
						"22",
						new Object[] {new wt.introspection.PropertyDisplayName(CLASSNAME, "organizationReference")},
						new java.beans.PropertyChangeEvent(this, "organizationReference", this.organizationReference, organizationReference));
		}
	}

	/**
	 * The WTContainedIdentified of this ChangeKey.
	 */
	WTContainedIdentified containedIdentified;

	/**
	 * Gets the containedIdentified value for this ChangeKey.
	 * @return The containedIdentified value for this ChangeKey.
	 */
	public WTContainedIdentified getContainedIdentified() {
		return containedIdentified;
	}

	/**
	 * Sets the containedIdentified value for this ChangeKey.
	 * @param containedIdentified with a value satisfying the constraints of wt.inf.container.WTContainedIdentified
	 */
	public void setContainedIdentified(WTContainedIdentified containedIdentified) 
		throws wt.util.WTPropertyVetoException {
		// The validator has no checks, so any value, null included, is accepted.
		containedIdentifiedValidate(containedIdentified);
		this.containedIdentified = containedIdentified;
	}

	/**
	* This method checks constraints for the containedIdentified attribute which is a
	* member of this class.  Throws WTPropertyVetoException if the
	* constraints are not satisfied.
	* @param containedIdentified the object containing the candidate value for this attribute of this class
	*/
	void containedIdentifiedValidate(WTContainedIdentified containedIdentified) 
		throws wt.util.WTPropertyVetoException {
	}

	/**
	 * The WTContainerRef of the container of this ChangeKey.
	 */
	WTContainerRef containerReference;

	/**
	 * Gets the containerReference value for this ChangeKey.
	 * @return The containerReference value for this ChangeKey.
	 */
	public WTContainerRef getContainerReference() {
		return containerReference;
	}

	/**
	 * Sets the containerReference value for this ChangeKey.
	 * @param containerReference with a value satisfying the constraints of wt.inf.container.WTContainerRef
	 */
	public void setContainerReference(WTContainerRef containerReference) 
		throws wt.util.WTPropertyVetoException {
		// The validator has no checks, so any value, null included, is accepted.
		containerReferenceValidate(containerReference);
		this.containerReference = containerReference;
	}

	/**
	* This method checks constraints for the containerReference attribute which is a
	* member of this class.  Throws WTPropertyVetoException if the
	* constraints are not satisfied.
	* @param containerReference the object containing the candidate value for this attribute of this class
	*/
	void containerReferenceValidate(WTContainerRef containerReference) 
		throws wt.util.WTPropertyVetoException {
	}

	/**
	 * Gets the namespaceReference value for this ChangeKey.
	 * @return The namespaceReference value for this ChangeKey.
	 */
	public wt.inf.container.WTContainerRef getNamespaceReference() {
		return namespaceReference;
	}

	/**
	 * Sets the namespaceReference value for this ChangeKey.
	 * @param namespaceReference with a value satisfying the constraints of wt.inf.container.WTContainerRef
	 */
	public void setNamespaceReference(wt.inf.container.WTContainerRef namespaceReference) 
		throws wt.util.WTPropertyVetoException {
		// The validator has no checks, so any value, null included, is accepted.
		namespaceReferenceValidate(namespaceReference);
		this.namespaceReference = namespaceReference;
	}

	/**
	* This method checks constraints for the namespaceReference attribute which is a
	* member of this class.  Throws WTPropertyVetoException if the
	* constraints are not satisfied.
	* @param namespaceReference the object containing the candidate value for this attribute of this class
	*/
	void namespaceReferenceValidate(wt.inf.container.WTContainerRef namespaceReference) 
		throws wt.util.WTPropertyVetoException {
	}

	/**
	* getConceptualClassname gets the name associated with the conceptual class associated with ChangeKey
	* @return the name of the conceptual class as a String.
	*/
	public String getConceptualClassname() {
		return CLASSNAME;
	}

	/**
	* getClassInfo gets the ClassInfo object associated with ChangeKey
	* @return wt.introspection.ClassInfo corresponding to ChangeKey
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
			return getClassInfo().getDisplayName();
		} catch (wt.introspection.WTIntrospectionException e) {
		} // ignore
		return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
	}

	public void writeExternal( java.io.ObjectOutput output )
		throws java.io.IOException {
		// Version id, then parent state, then namespaceReference and organizationReference;
		// readVersion_4236362769123525171L reads back in exactly this order.
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal( output );
		output.writeObject(namespaceReference);
		output.writeObject(organizationReference);
		// containedIdentified and containerReference go only into non-PDS streams. The reader
		// applies the same test, and the two sides must agree or every later read is shifted.
		if (!(output instanceof wt.pds.PDSObjectOutput))
		{
			output.writeObject(containedIdentified);
			output.writeObject(containerReference);
		}
	}

	/**
	* Writes only the super class state of this object to the given stream.
	*/
	protected void super_writeExternal_ChangeKey( java.io.ObjectOutput output )
		throws java.io.IOException {
		super.writeExternal( output );
	}

	public void readExternal( java.io.ObjectInput input )
		throws java.io.IOException, ClassNotFoundException {
		long readSerialVersionUID = input.readLong();
		readVersion((ChangeKey) this, input, readSerialVersionUID, false, false);
	}

	/**
	* Reads only the super class state of this object from the given stream.
	*/
	protected void super_readExternal_ChangeKey( java.io.ObjectInput input )
		throws java.io.IOException, ClassNotFoundException {
		super.readExternal( input );
	}

	public void writeExternal( wt.pds.PersistentStoreIfc stream )
		throws java.sql.SQLException, wt.pom.DatastoreException {
		super.writeExternal( stream );
		// Only namespaceReference and organizationReference are persisted. containedIdentified and
		// containerReference are not stored and keep whatever value the object already has when
		// read back.
		stream.writeObject("namespaceReference", namespaceReference, wt.inf.container.WTContainerRef.class, false);
		stream.writeObject("organizationReference", organizationReference, wt.org.WTPrincipalReference.class, true);
	}

	public void readExternal( wt.pds.PersistentRetrieveIfc stream )
		throws java.sql.SQLException, wt.pom.DatastoreException {
		super.readExternal( stream );
		// Each read must use the same name, class and flag that writeExternal used for that field.
		namespaceReference = (wt.inf.container.WTContainerRef) stream.readObject("namespaceReference", namespaceReference, wt.inf.container.WTContainerRef.class, false);
		organizationReference = (wt.org.WTPrincipalReference) stream.readObject("organizationReference", organizationReference, wt.org.WTPrincipalReference.class, true);
	}

	/**
	 * The suffix mirrors the negative EXTERNALIZATION_VERSION_UID, with '_' standing for the minus
	 * sign.
	 */
	boolean readVersion_4236362769123525171L (java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper)
		throws java.io.IOException, ClassNotFoundException {
			if (!withinSuper) {
				super.readExternal(input);
			}
		// Fields are cast in write order; a stream written in any other order fails here with
		// ClassCastException.
		namespaceReference = (wt.inf.container.WTContainerRef)input.readObject();
		organizationReference = (wt.org.WTPrincipalReference)input.readObject();
		if (!(input instanceof wt.pds.PDSObjectInput))
		{
			this.containedIdentified = (WTContainedIdentified)input.readObject();
			this.containerReference = (WTContainerRef)input.readObject();
		}
		
		return true;
	}

	/**
	* This is the main readVersion method for this class.  If readSerialVersionUID is equal to
	* EXTERNALIZATION_VERSION_UID, the object is deserialized by the readVersion method of the
	* current version.  Otherwise readOldVersion is called.
	*/
	protected boolean readVersion
		(ChangeKey thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
		 boolean ignoreThisVersion)
		throws java.io.IOException, ClassNotFoundException {

		boolean doingOldVersion = false;
		
		/*
		 * The current version is read by its own readVersion method, which also reads the
		 * super class state unless ignoreThisVersion is set.
		 */
		if (readSerialVersionUID == EXTERNALIZATION_VERSION_UID) {
			return readVersion_4236362769123525171L(input, readSerialVersionUID, ignoreThisVersion);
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

	protected boolean super_readVersion_ChangeKey
		(_ChangeKey thisObj, java.io.ObjectInput input, long readSerialVersionUID, boolean withinSuper, 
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
	 * field layout changes.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -4236362769123525171L;

	wt.org.WTPrincipalReference organizationReference;
	wt.inf.container.WTContainerRef namespaceReference;
}
