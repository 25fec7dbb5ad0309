// Kept in stubs, not 001_wt, with wt.admin.DomainAdministered (which stand-ins implement), whose types need it.
package wt.admin;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.CachedObjectReference;
import wt.fc.EvolvableHelper;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.Evolvable;

/**
 * Holds the name and description of an administrative domain alongside the cached reference state.
 */
public abstract class _AdminDomainRef extends CachedObjectReference implements Evolvable {

    static final long serialVersionUID = 1;

    static final String RESOURCE = "wt.admin.adminResource";
    static final String CLASSNAME = AdminDomainRef.class.getName();

  //  ======================================================================
  //   name - Name of the administrative domain.
  //  ======================================================================
   public static final String NAME = "name";
    static int NAME_UPPER_LIMIT = -1;
        String name;

    public String getName() {
	return this.name;
    }

  //  ======================================================================
  //   description - Description of an administrative domain.
  //  ======================================================================
   public static final String DESCRIPTION = "description";
    static int DESCRIPTION_UPPER_LIMIT = -1;
        String description;

    public String getDescription() {
	return this.description;
    }

	public static final long EXTERNALIZATION_VERSION_UID = 474185184433863156L;

	/**
	 * Introspection is keyed on the concrete AdminDomainRef class name, not on this abstract base.
	 */
	public String getConceptualClassname() { return _AdminDomainRef.CLASSNAME; }

	public ClassInfo getClassInfo() throws WTIntrospectionException 
	{
		return WTIntrospector.getClassInfo(getConceptualClassname());
	}

    /**
     * The version UID goes first so readExternal can dispatch on it. Next comes the superclass
     * state. Description and name follow only on non-PDS streams, and the read side mirrors this
     * exact order.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		if (!(output instanceof PDSObjectOutput)) {
			output.writeObject(this.description);
			output.writeObject(this.name);
		}
	}

	protected void super_writeExternal_AdminDomainRef(ObjectOutput output) throws IOException {
		super.writeExternal(output);
	}

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		long version = input.readLong();
		readVersion((AdminDomainRef)this, input, version, false, false);
	}

	protected void super_readExternal_AdminDomainRef(ObjectInput input) throws IOException, ClassNotFoundException {
		super.readExternal(input);
	}

	
	public void writeExternal(PersistentStoreIfc store) throws SQLException, DatastoreException {
		super.writeExternal(store);
	}

	public void readExternal(PersistentRetrieveIfc store) throws SQLException, DatastoreException {
		super.readExternal(store);
	}

	/**
	 * When PDSBase is true, the superclass state is not read here. Description is read before
	 * name, matching writeExternal.
	 */
	boolean readVersion474185184433863156L(ObjectInput input, long externalizationVersionUID, boolean PDSBase) throws IOException, ClassNotFoundException {
		if (!PDSBase)
		    super.readExternal(input);
		if (!(input instanceof PDSObjectInput)) {
		    this.description = (String) input.readObject();
		    this.name = (String) input.readObject();
		}
		return true;
	}

	protected boolean readVersion(AdminDomainRef theAdminDomainRef, ObjectInput input, long externalizationVersionUID, boolean PDSBase, boolean pdsSuper) throws IOException, ClassNotFoundException {
		boolean result = true;

		// Only the current version UID is read directly. Every other UID falls through to
		// readOldVersion.
		if(externalizationVersionUID == EXTERNALIZATION_VERSION_UID) {
			result = readVersion474185184433863156L(input, externalizationVersionUID, pdsSuper);
		}

		else
		{
			if(externalizationVersionUID == EXTERNALIZATION_VERSION_UID)
			{
				result = ((AdminDomainRef) this).readVersion474185184433863156L(input, externalizationVersionUID, pdsSuper);
			}
			else
			{
				result = readOldVersion(input, externalizationVersionUID, PDSBase, pdsSuper);
				// An old-format object read from a PDS stream triggers a request to rewrite the
				// evolved blobbed object.
				if(input instanceof PDSObjectInput)
					EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}
		}
		return result;

	}

	 protected boolean super_readVersion_AdminDomainRef(_AdminDomainRef theAdminDomainRef, ObjectInput input, long externalizationVersionUID, boolean PDSBase, boolean pdsSuper) throws IOException, ClassNotFoundException {
		return super.readVersion(theAdminDomainRef, input, externalizationVersionUID, PDSBase, pdsSuper);
	}

	/**
	 * At this level every version other than the current one is rejected.
	 */
	boolean readOldVersion(ObjectInput input, long externalizationVersionUID, boolean PDSBase, boolean pdsSuper) throws IOException, ClassNotFoundException {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

}
