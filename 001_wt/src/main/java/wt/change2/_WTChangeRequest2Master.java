/*
 * Persistent master for change requests, holding a container reference and an organization
 * reference alongside the superclass state. Both setters validate first: each vetoes a change when
 * IdentityHelper reports the identity is not changeable, and each vetoes null. The container
 * reference must also point to a WTContainer class. Convenience getters walk these references and
 * return null on a NullPointerException along the way. Externalizable streams carry a version id,
 * the superclass state, then the container and organization references, and only the current
 * version id is accepted. The datastore path stores the same two fields under named columns.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.UniquelyIdentified;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainedIdentified;
import wt.inf.container.WTContainerRef;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.org.OrganizationOwned;
import wt.org.OrganizationOwnedMaster;
import wt.org.WTPrincipalReference;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.util.WTStringUtilities;
import wt.vc.Mastered;

public abstract class _WTChangeRequest2Master extends ChangeRequest2Master implements UniquelyIdentified, OrganizationOwnedMaster, WTContained, WTContainedIdentified, Mastered, Federatable, Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = WTChangeRequest2Master.class.getName();

    public WTPrincipalReference getOrganizationReference() {
        return organizationReference;
    }

    /**
     * Assigns only after organizationReferenceValidate passes, so a veto leaves the old reference
     * in place.
     */
    public void setOrganizationReference( WTPrincipalReference wtprincipalreference ) throws wt.util.WTPropertyVetoException {
        organizationReferenceValidate(wtprincipalreference);
        organizationReference = wtprincipalreference;
    }

    void organizationReferenceValidate( WTPrincipalReference wtprincipalreference ) throws wt.util.WTPropertyVetoException {
        // Checked before the null test, so an unchangeable identity yields the key 36 veto
        // whatever the new value is.
        if ( (!wt.fc.IdentityHelper.isChangeable(this)) ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] {
                new PropertyDisplayName(CLASSNAME, "organizationReference")
            }, new PropertyChangeEvent(this, "organizationReference", organizationReference, wtprincipalreference));
        }
        // A null organization reference is always vetoed, so through this setter it can be
        // replaced but not cleared.
        if ( wtprincipalreference == null ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "organizationReference")
            }, new PropertyChangeEvent(this, "organizationReference", organizationReference, wtprincipalreference));
        }
    }

    /**
     * Casts this to OrganizationOwned and follows the organization, then its identifier; a
     * NullPointerException anywhere in the chain, for example when there is no organization, gives
     * null.
     */
    public String getOrganizationUniqueIdentifier() {
        try {
            return ( ((OrganizationOwned) this).getOrganization().getOrganizationIdentifier().getUniqueIdentifier());
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Same chain and null handling as getOrganizationUniqueIdentifier, ending at the coding
     * system.
     */
    public String getOrganizationCodingSystem() {
        try {
            return ( ((OrganizationOwned) this).getOrganization().getOrganizationIdentifier().getCodingSystem());
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Reads the name from the reference; a null reference gives null.
     */
    public String getOrganizationName() {
        try {
            return getOrganizationReference().getName();
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Null when containerReference is null.
     */
    public String getContainerName() {
        try {
            return getContainerReference().getName();
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Resolves the reference through getObject(); without a reference it returns null rather than
     * failing.
     */
    public wt.inf.container.WTContainer getContainer() {
        return(wt.inf.container.WTContainer) ((containerReference != null) ? containerReference.getObject() : null);
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    /**
     * A null container becomes a null reference, which containerReferenceValidate then vetoes;
     * otherwise a new WTContainerRef is built for the container.
     */
    public void setContainer( wt.inf.container.WTContainer wtcontainer ) throws wt.util.WTPropertyVetoException, wt.util.WTException {
        setContainerReference((wtcontainer == null) ? null : WTContainerRef.newWTContainerRef(wtcontainer));
    }

    /**
     * Validation runs first, so on a veto the old reference stays.
     */
    public void setContainerReference( WTContainerRef wtcontainerref ) throws wt.util.WTPropertyVetoException {
        containerReferenceValidate(wtcontainerref);
        containerReference = wtcontainerref;
    }

    void containerReferenceValidate( WTContainerRef wtcontainerref ) throws wt.util.WTPropertyVetoException {
        // Same changeability check as for the organization reference, done before the value itself
        // is inspected.
        if ( (!wt.fc.IdentityHelper.isChangeable(this)) ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] {
                new PropertyDisplayName(CLASSNAME, "containerReference")
            }, new PropertyChangeEvent(this, "containerReference", containerReference, wtcontainerref));
        }
        // Vetoes when the reference is null, its referenced class is unknown, or that class is not
        // assignable to WTContainer. Example: a reference whose referenced class is some
        // non-container type passes the first two tests, fails the third, skips the inner branch
        // and gets the key 35 veto.
        if ( (wtcontainerref == null) || (wtcontainerref.getReferencedClass() == null) || (wtcontainerref != null) && (wtcontainerref.getReferencedClass() != null) && (!wt.inf.container.WTContainer.class.isAssignableFrom(wtcontainerref.getReferencedClass())) ) {
            // A null reference or an unknown class takes the missing-value veto, key 22 from the
            // introspection bundle.
            if ( wtcontainerref == null || wtcontainerref.getReferencedClass() == null ) {
                throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "22", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "containerReference")
                }, new PropertyChangeEvent(this, "containerReference", containerReference, wtcontainerref));
            }
            // Reached only for a known class that is not a WTContainer; the message also names the
            // expected type WTContainerRef.
            throw new wt.util.WTPropertyVetoException("wt.introspection.introspectionResource", "35", new Object[] {
                new PropertyDisplayName(CLASSNAME, "containerReference"), "WTContainerRef"
            }, new PropertyChangeEvent(this, "containerReference", containerReference, wtcontainerref));
        }
    }

    // ------------ Implementation of Introspectable ------------

    /**
    * Returns the name of the conceptual classname used by the introspection
    * APIs to find the resource bundle, RBInfo, field, and method names for the
    * class.
    * @return WTChangeRequest2Master
    **/
    public String getConceptualClassname() {
        // CLASSNAME holds WTChangeRequest2Master's name, so subclasses report that name unless
        // they override this method.
        return CLASSNAME;
    }

    /**
    * Returns the introspection information for the object.
    * This method is equivalent to
    * <code>WTIntrospector.getClassInfo(this.getConceptualClassname())</code>.
    **/
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
    * Returns the display type of the object; if introspection fails
    * it returns the last part of the conceptual classname.
    **/
    public String getType() {
        // Falls back to the part of the conceptual classname after the last dot when introspection
        // fails.
        try {
            return getClassInfo().getDisplayName();
        }
        catch ( WTIntrospectionException wtintrospectionexception ) {
            return WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }

    //----------end Introspectable implmentation-------------

    WTPrincipalReference organizationReference;
    /**
     * Null until set through setContainerReference or read back; getContainer and getContainerName
     * treat null as no container.
     */
    WTContainerRef containerReference;

    public static final long EXTERNALIZATION_VERSION_UID = 5765107903862985800L;

    /**
     * Order is version id, superclass state, containerReference, organizationReference;
     * readVersion5765107903862985800L reads in the same order, so both must change together.
     */
    public void writeExternal( java.io.ObjectOutput objectoutput ) throws java.io.IOException {
        objectoutput.writeLong( EXTERNALIZATION_VERSION_UID );
        super.writeExternal( objectoutput );
        objectoutput.writeObject( containerReference );
        objectoutput.writeObject( organizationReference );
    }

    protected void super_writeExternal_WTChangeRequest2Master( ObjectOutput objectoutput ) throws java.io.IOException {
        super.writeExternal( objectoutput);
    }

    /**
     * The leading long selects the reader; passing false, false makes the reader consume the
     * superclass state too.
     */
    public void readExternal( java.io.ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        long blobVersionUID = objectinput.readLong();
        readVersion( (WTChangeRequest2Master) this, (ObjectInput)objectinput, blobVersionUID, false, false);
    }

    protected void super_readExternal_WTChangeRequest2Master( ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        super.readExternal( objectinput );
    }

    /**
     * Column names written here must match those in readExternal(PersistentRetrieveIfc).
     */
    public void writeExternal( PersistentStoreIfc persistentstoreifc ) throws SQLException, DatastoreException {
        super.writeExternal( persistentstoreifc );
        persistentstoreifc.writeObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        persistentstoreifc.writeObject("organizationReference", organizationReference, wt.org.WTPrincipalReference.class, true);
    }

    /**
     * The current field values are passed to readObject along with the expected class, and the
     * returned objects replace the fields.
     */
    public void readExternal( PersistentRetrieveIfc persistentretrieveifc ) throws SQLException, DatastoreException {
        super.readExternal( persistentretrieveifc );
        containerReference = (wt.inf.container.WTContainerRef) persistentretrieveifc.readObject("containerReference", containerReference, wt.inf.container.WTContainerRef.class, true);
        organizationReference = (wt.org.WTPrincipalReference) persistentretrieveifc.readObject("organizationReference", organizationReference, wt.org.WTPrincipalReference.class, true);
    }

    /**
     * With skipSuperCall true the caller must have read the superclass state already; otherwise
     * the reference reads would start inside it.
     */
    boolean readVersion5765107903862985800L( ObjectInput objectinput, long externalizationVersionUID, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        if ( skipSuperCall == false ) {
            super.readExternal(objectinput);
        }
        containerReference = (wt.inf.container.WTContainerRef) objectinput.readObject();
        organizationReference = (wt.org.WTPrincipalReference) objectinput.readObject();
        goodVersion = true;
        return goodVersion;
    }

    /**
     * Only the current version id is accepted here; any other id goes to readOldVersion, which
     * throws InvalidClassException naming both ids.
     */
    protected boolean readVersion( WTChangeRequest2Master wtchangerequest2master, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        if ( externalizationVersionUID == EXTERNALIZATION_VERSION_UID ) {
            goodVersion = readVersion5765107903862985800L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else {
            goodVersion = readOldVersion(objectinput,externalizationVersionUID,skipSuper, skipSuperCall);
            // Reached only if readOldVersion returns; datastore blobs read through PDSObjectInput
            // are then flagged for rewriting in the current layout.
            if ( objectinput instanceof PDSObjectInput ) {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return goodVersion;
    }

    /**
     * Exposes the superclass's version dispatch to subclasses, skipping this class's own
     * readVersion.
     */
    protected boolean super_readVersion_WTChangeRequest2Master( _WTChangeRequest2Master wtchangerequest2master, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(wtchangerequest2master, (ObjectInput) objectinput,externalizationVersionUID,skipSuper,skipSuperCall);
    }

    // Called for stream versions this class cannot read; always rejects them.
    boolean readOldVersion(ObjectInput objectinput,long externalizationVersionUID,boolean skipSuper, boolean skipSuperCall) throws java.io.IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME, ("Local class not compatible:" + " stream classdesc" + " externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + this.EXTERNALIZATION_VERSION_UID ));
    }
}
