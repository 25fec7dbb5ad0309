package wt.change2;

import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

/**
 * Holds no state of its own. Both the stream form and the persistent form carry at most the
 * version id.
 */
public abstract class _WTChangeProposalTypeInfo implements wt.fc.ObjectMappable, java.io.Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = WTChangeProposalTypeInfo.class.getName();

    public String toString() {
        // Returns the conceptual class name, e.g. "wt.change2.WTChangeProposalTypeInfo", not any
        // instance data.
        return this.getConceptualClassname();
    }

    // ------------ Implementation of Introspectable ------------

    /**
    * Returns the name of the conceptual classname used by the introspection
    * APIs to find the resource bundle, RBInfo, field, and method names for the
    * class.
    * @return WTChangeProposalTypeInfo
    **/
    public String getConceptualClassname() {
        return WTChangeProposalTypeInfo.class.getName();
    }

    /**
    * Returns the introspection information for the object.
    * This method is equivalent to
    * <code>WTIntrospector.getClassInfo(this.getConceptualClassname())</code>.
    **/
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    //----------end Introspectable implmentation-------------

    /**
    * The externalized version id, used by the Externalizable interface
    * to determine which version of this object is being read and whether
    * that version id is compatible with this version.
    **/
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
    * writeExternal is used by the Externalizable interface to write this
    * object to the provided output stream.
    **/
    public void writeExternal( java.io.ObjectOutput objectoutput ) throws java.io.IOException {
        // Only the version id is written, and readExternal reads exactly one long back. Adding a
        // field means changing both sides and the version id.
        objectoutput.writeLong( EXTERNALIZATION_VERSION_UID );
    }

    /**
    * readExternal is used by the Externalizable interface to read
    * the persistent form from the provided input stream.
    **/
    public void readExternal( java.io.ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        long externalizationVersionUID = objectinput.readLong();
        readVersion( (WTChangeProposalTypeInfo) this, (ObjectInput)objectinput, externalizationVersionUID, false, false);
    }

    /**
    * writeExternal is used by the PersistentStorable interface to write this
    * object to the provided output stream.
    **/
    public void writeExternal( PersistentStoreIfc persistentstoreifc ) throws java.sql.SQLException, DatastoreException {
    }

    /**
    * readExternal is used by the PersistentRetrievable interface to read
    * the persistent form from the provided input stream.
    **/
    public void readExternal( PersistentRetrieveIfc persistentretrieveifc ) throws java.sql.SQLException, DatastoreException {
    }

    /**
     * Nothing follows the id in this version, so there is nothing to read. skipSuperCall has no
     * effect because there is no superclass form.
     */
    boolean readVersion957977401221134810L( ObjectInput objectinput, long externalizationVersionUID, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        goodVersion = true;
        return goodVersion;
    }

    protected boolean readVersion( WTChangeProposalTypeInfo wtchangeproposaltypeinfo, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        // Must stay equal to EXTERNALIZATION_VERSION_UID, or objects written by this class can no
        // longer be read back.
        if ( externalizationVersionUID == 957977401221134810L ) {
            goodVersion = this.readVersion957977401221134810L( (ObjectInput)objectinput, externalizationVersionUID, skipSuperCall);
        }
        else {
            goodVersion = readOldVersion(objectinput,externalizationVersionUID,skipSuper, skipSuperCall);
            if ( objectinput instanceof PDSObjectInput ) {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return goodVersion;
    }

    // Called for stream versions this class cannot read; always rejects them.
    boolean readOldVersion(ObjectInput objectinput,long externalizationVersionUID,boolean skipSuper, boolean skipSuperCall) throws java.io.IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME, ("Local class not compatible:" + " stream classdesc" + " externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + this.EXTERNALIZATION_VERSION_UID ));
    }
}
