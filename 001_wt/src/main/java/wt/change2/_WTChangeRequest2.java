/*
 * Persistent change-request iteration base: the name and number are read and written through the
 * master object, while this class holds its own flexible flag and a type-info object. Setting
 * flexible is vetoed once the object is persistent or if the value is null. Two serialization
 * paths are kept in step. Java Externalizable streams write a version id, the superclass state,
 * then flexible and the type info, and readVersion dispatches on that id. The datastore path
 * stores and loads the same two fields under named columns after the superclass has handled its
 * own. Unknown stream versions end in an InvalidClassException.
 */
package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.access.IdentityAccessControlled;
import wt.esi.Releasable;
import wt.fc.PersistenceHelper;
import wt.inf.container.WTContained;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTStringUtilities;

public abstract class _WTChangeRequest2 extends ChangeRequest2 implements FlexibleChangeRequest2, WTContained, IdentityAccessControlled, Releasable, WTChangeRequest2TypeInterface, Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = WTChangeRequest2.class.getName();

    /**
     * Delegates to the master; any NullPointerException, such as when getMaster() returns null,
     * makes this return null instead of failing.
     */
    public String getNumber() {
        try {
            return ((WTChangeRequest2Master) this.getMaster()).getNumber();
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Stores the number on the master rather than on this object; unlike getNumber, a missing
     * master is not caught here.
     */
    public void setNumber( String s ) throws wt.util.WTPropertyVetoException {
        ((WTChangeRequest2Master) this.getMaster()).setNumber(s);
    }

    /**
     * Same null handling as getNumber: a missing master yields null.
     */
    public String getName() {
        try {
            return ((WTChangeRequest2Master) this.getMaster()).getName();
        }
        catch ( NullPointerException nullpointerexception ) { }
        return null;
    }

    /**
     * Stores the name on the master, like setNumber.
     */
    public void setName( String s ) throws wt.util.WTPropertyVetoException {
        ((WTChangeRequest2Master) this.getMaster()).setName(s);
    }

    public Boolean getFlexible() {
        return flexible;
    }

    /**
     * Validation runs before the assignment, so a vetoed value leaves flexible unchanged.
     */
    public void setFlexible( Boolean boolean1 ) throws wt.util.WTPropertyVetoException {
        flexibleValidate(boolean1);
        flexible = boolean1;
    }

    void flexibleValidate( Boolean boolean1 ) throws wt.util.WTPropertyVetoException {
        // Checked first: once the object is stored, flexible cannot change, so a persistent object
        // gets this veto even when the new value is also null.
        if ( (PersistenceHelper.isPersistent(this)) ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] {
                new PropertyDisplayName(CLASSNAME, "flexible")
            }, new PropertyChangeEvent(this, "flexible", flexible, boolean1));
        }
        // A null flag is rejected; the field itself starts as null, so only a non-null value can
        // be set through this setter.
        if ( boolean1 == null ) {
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {
                new PropertyDisplayName(CLASSNAME, "flexible")
            }, new PropertyChangeEvent(this, "flexible", flexible, boolean1));
        }
    }

    /**
     * Starts as a fresh instance, so a new object has type info to write; the setter below does no
     * validation and accepts null.
     */
    WTChangeRequest2TypeInfo typeInfoWTChangeRequest2 = new WTChangeRequest2TypeInfo();

    public WTChangeRequest2TypeInfo getTypeInfoWTChangeRequest2() {
        return typeInfoWTChangeRequest2;
    }

    public void setTypeInfoWTChangeRequest2( WTChangeRequest2TypeInfo wtchangerequest2typeinfo ) {
        typeInfoWTChangeRequest2 = wtchangerequest2typeinfo;
    }

    // ------------ Implementation of Introspectable ------------

    /**
    * Returns the name of the conceptual classname used by the introspection
    * APIs to find the resource bundle, RBInfo, field, and method names for the
    * class.
    * @return WTChangeRequest2
    **/
    public String getConceptualClassname() {
        return WTChangeRequest2.class.getName();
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
            return WTStringUtilities.tail(this.getConceptualClassname(), '.');
        }
    }

    //----------end Introspectable implmentation-------------

    public static final long EXTERNALIZATION_VERSION_UID = 2290111379185745832L;

    /**
     * Write order is version id, superclass state, flexible, type info;
     * readVersion2290111379185745832L must read in exactly this order.
     */
    public void writeExternal( java.io.ObjectOutput objectoutput ) throws java.io.IOException {
        objectoutput.writeLong( EXTERNALIZATION_VERSION_UID );
        super.writeExternal( objectoutput );
        objectoutput.writeObject( flexible );
        objectoutput.writeObject( typeInfoWTChangeRequest2 );
    }

    /**
     * Lets subclasses reach the superclass writer without this class's version id and fields.
     */
    protected void super_writeExternal_WTChangeRequest2( ObjectOutput objectoutput ) throws java.io.IOException {
        super.writeExternal( objectoutput);
    }

    /**
     * The leading long picks the reader in readVersion; passing false, false means the superclass
     * state is read from the stream too.
     */
    public void readExternal( java.io.ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        long blobVersionUID = objectinput.readLong();
        readVersion( (WTChangeRequest2) this, (ObjectInput)objectinput, blobVersionUID, false, false);
    }

    protected void super_readExternal_WTChangeRequest2( ObjectInput objectinput ) throws java.io.IOException, ClassNotFoundException {
        super.readExternal( objectinput );
    }

    /**
     * Datastore path: columns are named, so the names here must match those read in
     * readExternal(PersistentRetrieveIfc).
     */
    public void writeExternal( PersistentStoreIfc persistentstoreifc ) throws SQLException, DatastoreException {
        super.writeExternal( persistentstoreifc );
        persistentstoreifc.setBooleanObject("flexible", flexible);
        persistentstoreifc.writeObject("typeInfoWTChangeRequest2", typeInfoWTChangeRequest2, wt.change2.WTChangeRequest2TypeInfo.class, true);
    }

    public void readExternal( PersistentRetrieveIfc persistentretrieveifc ) throws SQLException, DatastoreException {
        super.readExternal( persistentretrieveifc );
        flexible = persistentretrieveifc.getBooleanObject("flexible");
        typeInfoWTChangeRequest2 = (wt.change2.WTChangeRequest2TypeInfo) persistentretrieveifc.readObject("typeInfoWTChangeRequest2", typeInfoWTChangeRequest2, wt.change2.WTChangeRequest2TypeInfo.class, true);
    }

    /**
     * Reader for the current layout. With skipSuperCall true the caller must already have consumed
     * the superclass state, or the two readObject calls would read superclass data instead.
     */
    boolean readVersion2290111379185745832L( ObjectInput objectinput, long externalizationVersionUID, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        if ( skipSuperCall == false ) {
            super.readExternal(objectinput);
        }
        flexible = (Boolean) objectinput.readObject();
        typeInfoWTChangeRequest2 = (wt.change2.WTChangeRequest2TypeInfo) objectinput.readObject();
        goodVersion = true;
        return goodVersion;
    }

    /**
     * Example: a stream written by writeExternal above starts with EXTERNALIZATION_VERSION_UID and
     * takes the first branch. Four other ids are handed to readers on WTChangeRequest2 and their
     * results returned directly; any other id goes to readOldVersion.
     */
    protected boolean readVersion( WTChangeRequest2 wtchangerequest2, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        boolean goodVersion;
        if ( externalizationVersionUID == EXTERNALIZATION_VERSION_UID ) {
            goodVersion = readVersion2290111379185745832L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else if ( externalizationVersionUID == -3908304735083318275L ) {
            return ((WTChangeRequest2) this).readVersion_3908304735083318275L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else if ( externalizationVersionUID == 8320999273011534481L ) {
            return ((WTChangeRequest2) this).readVersion8320999273011534481L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else if ( externalizationVersionUID == 1794671233590721271L ) {
            return ((WTChangeRequest2) this).readVersion1794671233590721271L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else if ( externalizationVersionUID == 8673444925622660266L ) {
            return ((WTChangeRequest2) this).readVersion8673444925622660266L(  objectinput, externalizationVersionUID, skipSuperCall);
        }
        else {
            goodVersion = readOldVersion(objectinput,externalizationVersionUID,skipSuper, skipSuperCall);
            // Only reached if readOldVersion returns; a datastore blob read this way is then
            // flagged for rewriting in the current layout.
            if ( objectinput instanceof PDSObjectInput ) {
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return goodVersion;
    }

    /**
     * Gives subclasses access to the superclass's version dispatch, bypassing this class's own.
     */
    protected boolean super_readVersion_WTChangeRequest2( _WTChangeRequest2 wtchangerequest2, ObjectInput objectinput, long externalizationVersionUID, boolean skipSuper, boolean skipSuperCall ) throws java.io.IOException, ClassNotFoundException {
        return super.readVersion(wtchangerequest2, (ObjectInput) objectinput,externalizationVersionUID,skipSuper,skipSuperCall);
    }

    // Called for stream versions this class cannot read; always rejects them.
    boolean readOldVersion(ObjectInput objectinput,long externalizationVersionUID,boolean skipSuper, boolean skipSuperCall) throws java.io.IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME, ("Local class not compatible:" + " stream classdesc" + " externalizationVersionUID=" + externalizationVersionUID + " local class externalizationVersionUID=" + this.EXTERNALIZATION_VERSION_UID ));
    }

    /**
     * Null until set or read; a stream read can also restore null here.
     */
    Boolean flexible = null;

}
