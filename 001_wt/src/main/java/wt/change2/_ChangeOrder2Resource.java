/*
 * Extends ChangeItemResource with two persisted attributes: a Boolean flexible flag and a
 * ChangeOrder2ResourceTypeInfo. setFlexible runs flexibleValidate before assigning, so the flag
 * can only be given a non-null value, and only while the object is not yet persistent. Both
 * attributes follow the parent's data. In an object stream they come after a version stamp; in the
 * datastore they are stored under the names "flexible" and "typeInfoChangeOrder2Resource". The
 * matching readers take them back in the same order and assign the fields directly, without
 * validation.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.SQLException;

import wt.fc.PersistenceHelper;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.pds.PDSObjectInput;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

public abstract class _ChangeOrder2Resource extends ChangeItemResource implements ChangeOrderIfc, FlexibleChangeOrder2, ChangeOrder2ResourceTypeInterface, Externalizable {
	static final long serialVersionUID = 1;
	static final String RESOURCE = "wt.change2.change2Resource";
	static final String CLASSNAME = ChangeOrder2Resource.class.getName();
	/**
	 * Starts null and stays null until setFlexible succeeds or a reader restores it; setFlexible
	 * itself rejects null.
	 */
	Boolean flexible = null;

	public _ChangeOrder2Resource () {
		super();
	}

	public Boolean getFlexible() {
		return flexible;
	}

	public void setFlexible( Boolean newFlexible ) throws wt.util.WTPropertyVetoException {
		flexibleValidate( newFlexible );
		this.flexible = newFlexible;
	}

	void flexibleValidate( Boolean newFlexible ) throws wt.util.WTPropertyVetoException {
		// Once the object is persistent the flag is frozen: any change, even to the same value, is
		// vetoed with key 36 of wt.fc.fcResource.
		if (PersistenceHelper.isPersistent(this)) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] {new PropertyDisplayName(CLASSNAME,"flexible")}, new PropertyChangeEvent(this, "flexible", flexible, newFlexible));
		}
		// Null is vetoed with key 22; the PropertyChangeEvent carries both the current and the
		// proposed value.
		if (newFlexible == null) {
			throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME,"flexible")}, new PropertyChangeEvent(this, "flexible", flexible, newFlexible));
		}
	}

	/**
	 * Each new instance gets its own type-info object, so the getter returns non-null until a
	 * setter or reader replaces it.
	 */
	ChangeOrder2ResourceTypeInfo typeInfoChangeOrder2Resource = new ChangeOrder2ResourceTypeInfo();

	public ChangeOrder2ResourceTypeInfo getTypeInfoChangeOrder2Resource() {
		return typeInfoChangeOrder2Resource;
	}

	public void setTypeInfoChangeOrder2Resource(ChangeOrder2ResourceTypeInfo newTypeInfoChangeOrder2Resource) {
		// Unlike setFlexible, this setter runs no checks, so it accepts null and also accepts
		// changes after persistence.
		this.typeInfoChangeOrder2Resource = newTypeInfoChangeOrder2Resource;
	}


	/**
	 * Method to handle structural inheritance of ChangeOrder2Resource 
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
		output.writeLong( EXTERNALIZATION_VERSION_UID );
		super.writeExternal(output);
		// The write order must match readVersion_7932765227933697359L: stamp, then parent data,
		// then flexible, then type info.
		output.writeObject( flexible );
		output.writeObject( typeInfoChangeOrder2Resource );
	}

	protected void super_writeExternal_ChangeOrder2Resource(java.io.ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}


	/**
	 * Reads this object's data from the stream.
	 * @param input ObjectInput stream
	 **/
	public void readExternal(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		long exv = input.readLong();
		readVersion((ChangeOrder2Resource) this, input, exv, false, false);
	}

	protected void super_readExternal_ChangeOrder2Resource(java.io.ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}
	public static final long EXTERNALIZATION_VERSION_UID = -7932765227933697359L;




	public void writeExternal(wt.pds.PersistentStoreIfc store) throws SQLException , DatastoreException {
		super.writeExternal(store);
		// The column names written here must match the ones readExternal(PersistentRetrieveIfc)
		// reads.
		store.setBooleanObject( "flexible" , flexible );
		store.writeObject( "typeInfoChangeOrder2Resource" , typeInfoChangeOrder2Resource , ChangeOrder2ResourceTypeInfo.class , true );
	}




	public void readExternal(wt.pds.PersistentRetrieveIfc retrieve) throws SQLException , DatastoreException {
		super.readExternal(retrieve);
		// No veto check runs here, so whatever the store yields becomes the flag, even a null that
		// setFlexible would refuse.
		flexible = (Boolean)retrieve.getBooleanObject("flexible");
		// The current field value is passed in along with the class, and the returned object
		// replaces the field.
		typeInfoChangeOrder2Resource = (ChangeOrder2ResourceTypeInfo)retrieve.readObject("typeInfoChangeOrder2Resource" , typeInfoChangeOrder2Resource , ChangeOrder2ResourceTypeInfo.class , true);
	}

	boolean readVersion_7932765227933697359L(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown) throws IOException, ClassNotFoundException {
		if(!levelsDown)
			super.readExternal(input);

		// Reads must follow the write order; reading type info first would cast the Boolean to
		// ChangeOrder2ResourceTypeInfo and fail.
		flexible = (Boolean)input.readObject();
		typeInfoChangeOrder2Resource = (ChangeOrder2ResourceTypeInfo)input.readObject();

		return true;
	}

	protected boolean readVersion(ChangeOrder2Resource changeOrder2Resource, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		// Any stamp other than this class's value goes to readOldVersion, which in this class
		// throws InvalidClassException naming both stamps.
		if(internalVersionUID == EXTERNALIZATION_VERSION_UID)
			return readVersion_7932765227933697359L(input, internalVersionUID, levelsDown);
		boolean readOld = readOldVersion(input, internalVersionUID, levelsDown, roleARead);
		if(input instanceof PDSObjectInput)
			wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		return readOld;
	}

	protected boolean super_readVersion_ChangeOrder2Resource(_ChangeOrder2Resource _changeOrder2Resource, java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean roleARead) throws IOException, ClassNotFoundException {
		return super.readVersion(_changeOrder2Resource, input, internalVersionUID, levelsDown, roleARead);
	}

	boolean readOldVersion(java.io.ObjectInput input, long internalVersionUID, boolean levelsDown, boolean preferReadDefault) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(_ChangeOrder2Resource.CLASSNAME,
		("Local class not compatible: stream classdesc externalizationVersionUID=") + internalVersionUID + (" local class externalizationVersionUID=") + _ChangeOrder2Resource.EXTERNALIZATION_VERSION_UID);
	}
}
