package wt.change2;

import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

/**
 * Defines the relationship between the wt.change2.WTChangeProposalMaster object and its versions contained in the wt.change2.WTChangeProposal class
 */
public abstract class _WTChangeProposalMasterIteration extends wt.fc.ForeignKeyLink implements java.io.Externalizable {

    /**
     * Java serialization identity only; the stream layout is versioned separately by
     * EXTERNALIZATION_VERSION_UID below.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = WTChangeProposalMasterIteration.class.getName();
    /** This constant identifies the role that the WTChangeProposalMaster object fills in this relationship  **/
    public static final String MASTER_ROLE = "master";
    /** This constant identifies the role that the WTChangeProposal object fills in this relationship **/ 
    public static final String ITERATION_ROLE = "iteration";

    /**
     * The iteration is stored as the link's role B object. The cast throws ClassCastException if
     * role B holds anything other than a WTChangeProposal.
     */
    public WTChangeProposal getIteration() {
        return(WTChangeProposal) this.getRoleBObject();
    }

    /**
     * Protected, so only subclasses and package code can re-point the link to another iteration.
     * setRoleBObject may reject the value with WTPropertyVetoException.
     */
    protected void setIteration( WTChangeProposal wtchangeproposal ) throws wt.util.WTPropertyVetoException {
        setRoleBObject( wtchangeproposal);
    }

    // ------------ Implementation of Introspectable ------------

    /**
    * Returns the name of the conceptual classname used by the introspection
    * APIs to find the resource bundle, RBInfo, field, and method names for the class.
    * @return WTChangeProposalMasterIteration
    **/
    public String getConceptualClassname() {
        return WTChangeProposalMasterIteration.class.getName();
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
    * Returns the display type of the object, equivalent to
    * calling getClassInfo().getDisplayName(). If Introspection
    * fails for any reason it returns the last part of the
    * conceptualClassame returned by getConceptualClassName .
    **/
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        }
        catch ( WTIntrospectionException wtintrospectionexception ) {
            // Falls back to the simple class name, e.g.
            // "wt.change2.WTChangeProposalMasterIteration" gives
            // "WTChangeProposalMasterIteration".
            return WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }

    //----------end Introspectable implmentation-------------

    /**
    * The externalized version id, used by the Externalizable interface
    * to determine which version of this object is being read and whether
    * that version id is compatible with this version.
    **/
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    /**
    * writeExternal is used by the Externalizable interface to write this
    * object to the provided output stream.
    **/
    public void writeExternal( ObjectOutput obj ) throws java.io.IOException {
        ObjectOutput objectoutput = (ObjectOutput) obj;
        // The stream layout is the version id first, then the link data written by the superclass.
        // readExternal reads the id before dispatching, so this order must stay fixed.
        objectoutput.writeLong( EXTERNALIZATION_VERSION_UID );
        super.writeExternal( objectoutput );
    }

    /**
     * Lets subclasses write the superclass form directly, without this class's version header.
     */
    protected void super_writeExternal_WTChangeProposalMasterIteration( ObjectOutput objectoutput ) throws java.io.IOException {
        super.writeExternal(objectoutput);
    }

    /**
    * readExternal is used by the Externalizable interface to read
    * the persistent form from the provided input stream.
    **/
    public void readExternal( ObjectInput obj ) throws java.io.IOException, ClassNotFoundException {
        // The id is consumed here and passed to readVersion, so the version-specific readers must
        // not read it again.
        long externalizationVersionUID = obj.readLong();
        readVersion( (WTChangeProposalMasterIteration) this, (ObjectInput) obj, externalizationVersionUID, false, false);
    }

    protected void super_readExternal_WTChangeProposalMasterIteration( ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(objectinput);
    }

    /**
    * writeExternal is used by the PersistentStorable interface to write this
    * object to the provided output stream.
    **/
    public void writeExternal( PersistentStoreIfc persistentstoreifc ) throws java.sql.SQLException, DatastoreException {
        super.writeExternal(persistentstoreifc);
    }

    /**
    * readExternal is used by the PersistentRetrievable interface to read
    * the persistent form from the provided input stream.
    **/
    public void readExternal( PersistentRetrieveIfc persistentretrieveifc ) throws java.sql.SQLException, DatastoreException {
        super.readExternal(persistentretrieveifc);
    }

    /**
     * Reader for the current version. This class adds no fields, so the optional superclass read
     * is all there is to consume. skipSuperCall is true when the caller has already read the
     * superclass part.
     */
    boolean readVersion2454203546147727912L( ObjectInput objectinput, long externalizationVersionUID, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        if ( !skipSuperCall ) {
            super.readExternal(objectinput);
        }
        boolean goodVersion;
        goodVersion = true;
        return goodVersion;
    }

    // This class extends a class that does implement Externalizable so need to
    // pass the subclass up via this method.
    protected boolean super_readVersion_WTChangeProposalMasterIteration( _WTChangeProposalMasterIteration wtchangeproposalmasterobject, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(wtchangeproposalmasterobject, (ObjectInput) objectinput,externalizationVersionUID,skipSuper,skipSuperCall);
    }

    protected boolean readVersion( WTChangeProposalMasterIteration wtchangeproposalmasterobject, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        // This literal must equal EXTERNALIZATION_VERSION_UID. If only the constant changes, every
        // newly written stream is rejected on read.
        if ( externalizationVersionUID== 2454203546147727912L ) {
            goodVersion = this.readVersion2454203546147727912L( (ObjectInput) objectinput, externalizationVersionUID, skipSuperCall);
        }
        else {
            goodVersion = readOldVersion(objectinput,externalizationVersionUID,skipSuper, skipSuperCall);
            // After an older version has been accepted, a stream from the persistence layer
            // (PDSObjectInput) asks for the stored blob to be rewritten.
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
