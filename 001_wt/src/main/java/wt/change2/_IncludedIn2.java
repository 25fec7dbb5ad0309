package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.archive.Archiveable;
import wt.introspection.PropertyDisplayName;
import wt.pds.PDSObjectInput;
import wt.pds.PDSObjectOutput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.ufid.Federatable;
import wt.ufid.FederatableInfo;
import wt.util.WTPropertyVetoException;
import wt.vc.VersionToVersionLink;

/**
 A <tt>IncludedIn2</tt> is an association between a <tt>ChangeOrder2</tt> and a 
 <tt>ChangeActivity2</tt>. The <tt>ChangeActivity2</tt> object is attached to 
 <tt>IncludedIn2</tt> by way of <tt>roleB</tt>, while the <tt>ChangeOrder2</tt> 
 object is attached to <tt>IncludedIn2</tt> by way of <tt>roleA</tt>. 
 @see wt.change2.ChangeOrder2
 @see wt.change2.ChangeActivity2
*/
public abstract class _IncludedIn2 extends VersionToVersionLink
implements IncludedInIfc, Archiveable, Federatable, Externalizable {
    /**
     * serialVersionUID stays at 1. Stream compatibility is checked with
     * EXTERNALIZATION_VERSION_UID, which writeExternal writes first.
     */
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    /**
     * Names the concrete IncludedIn2 rather than this abstract base, so introspection lookups,
     * veto messages and display names all use the concrete class.
     */
    static final String CLASSNAME = IncludedIn2.class.getName();

    /** role names **/
    public static final String CHANGE_ORDER2_ROLE = "theChangeOrder2";
    public static final String CHANGE_ACTIVITY2_ROLE = "theChangeActivity2";
    public static final String CHANGE_ORDER_IFC_ROLE = "theChangeOrderIfc";
    public static final String CHANGE_ACTIVITY_IFC_ROLE = "theChangeActivityIfc";

/** -----------------------------------------------------------------
    Federation info
    @see wt.ufid.Federatable
    @see wt.ufid.FederatableInfo
*/

    FederatableInfo federatableInfo;

/** -----------------------------------------------------------------
    Returns the theChangeOrder2 role object
    @return the theChangeOrder2 role object
**/
    public ChangeOrder2 getChangeOrder2() {
        // Role A holds the change order. If role A holds any other type, the cast throws
        // ClassCastException.
        return (ChangeOrder2) getRoleAObject();
    }

/** -----------------------------------------------------------------
    Sets the theChangeOrder2 role object
    @param changeOrder2 ChangeOrder2 object to set
**/
    public void setChangeOrder2(ChangeOrder2 changeOrder2) throws wt.util.WTPropertyVetoException {
        setRoleAObject(changeOrder2);
    }

/** -----------------------------------------------------------------
    Returns the theChangeActivity2 role object
    @return the theChangeActivity2 role object
**/
    public ChangeActivity2 getChangeActivity2() {
        // Role B holds the change activity. If role B holds any other type, the cast throws
        // ClassCastException.
        return (ChangeActivity2) getRoleBObject();
    }

/** -----------------------------------------------------------------
    Sets the theChangeActivity2 role object
    @param changeActivity2 ChangeActivity2 object to set
**/
    public void setChangeActivity2(ChangeActivity2 changeActivity2) throws wt.util.WTPropertyVetoException {
        setRoleBObject(changeActivity2);
    }

/** -----------------------------------------------------------------
    Interface override for getChangeOrder2()
*/
    public ChangeOrderIfc getChangeOrderIfc() {
        return getChangeOrder2();
    }

/** -----------------------------------------------------------------
    Interface override for setChangeOrder2()
*/
    public void setChangeOrderIfc(ChangeOrderIfc theChangeOrderIfc) throws wt.util.WTPropertyVetoException {
        // Narrows to ChangeOrder2. Any other ChangeOrderIfc implementation throws
        // ClassCastException before the role is set. Null passes the cast.
        setChangeOrder2((ChangeOrder2) theChangeOrderIfc);
    }

/** -----------------------------------------------------------------
    Interface override for getChangeActivity2()
*/
    public ChangeActivityIfc getChangeActivityIfc() {
        return getChangeActivity2();
    }

/** -----------------------------------------------------------------
    Interface override for setChangeActivity2()
*/
    public void setChangeActivityIfc(ChangeActivityIfc theChangeActivityIfc) throws wt.util.WTPropertyVetoException {
        // Narrows to ChangeActivity2. Any other ChangeActivityIfc implementation throws
        // ClassCastException before the role is set. Null passes the cast.
        setChangeActivity2((ChangeActivity2) theChangeActivityIfc);
    }

/** -----------------------------------------------------------------
    Returns the federatableInfo for this object
    @see wt.ufid.Federatable
    @see wt.ufid.FederatableInfo
*/
    public FederatableInfo getFederatableInfo() {
        return federatableInfo;
    }

/** -----------------------------------------------------------------
    Sets the federatableInfo for this object
    @see wt.ufid.Federatable
    @see wt.ufid.FederatableInfo
*/
    public void setFederatableInfo(FederatableInfo federatableInfo) throws wt.util.WTPropertyVetoException {
        // Validation runs before assignment, so a rejected value leaves the current
        // federatableInfo unchanged.
        federatableInfoValidate( federatableInfo );
        this.federatableInfo = federatableInfo;
    }

    void federatableInfoValidate( FederatableInfo federatableInfo)
    throws wt.util.WTPropertyVetoException {
        // Null is the only value refused. The veto event carries the current value as old and the
        // rejected null as new.
        if ( federatableInfo == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22", new Object[] {new PropertyDisplayName(CLASSNAME, "federatableInfo")}, new PropertyChangeEvent(this, "federatableInfo", this.federatableInfo, federatableInfo));
        }
    }

/** ----------------------------------------------------------------------------
    Metadata for inspection and interrogation
 */
    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
    throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

/** ---------------------
    Standard display stuff
 */
    public String getType() {
        try {
            return getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e) {
            // If introspection fails, the simple name after the last '.' is used, so getType does
            // not throw for this case.
            return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

/** -----------------------------------------------------
    Externalization (Java Serialization and Blob) support
 */
        public static final long EXTERNALIZATION_VERSION_UID = 836198092899313377L;

    /** ---------------------
        Writing/Java Serialization
    */
    public void writeExternal(ObjectOutput out)
    throws IOException {
        /** externalizationVersionUID **/
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        // Write order is the version long, then superclass fields, then federatableInfo.
        // readVersion836198092899313377L must read in this same order.
        super.writeExternal(out);

        // Federation info goes only into plain Java streams. The reader skips it for
        // PDSObjectInput, so both sides must test the same condition or the stream falls out of
        // step.
        if (!(out instanceof PDSObjectOutput)) {
            out.writeObject(federatableInfo);
        }
    }

    /**
     * Lets subclasses reach this class's superclass writer directly.
     */
    protected void super_writeExternal_IncludedIn2( ObjectOutput out )
    throws IOException {
        super.writeExternal( out );
    }

    /** ---------------------
        Reading/Java Serialization
    */
    public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException {
        /** externalizationVersionUID **/
        long version = in.readLong();

        // With both flags false, the current-version reader reads the superclass fields itself.
        readVersion((IncludedIn2)this, in, version, false, false);
    }

    /**
     * Lets subclasses reach this class's superclass reader directly.
     */
    protected void super_readExternal_IncludedIn2( ObjectInput in )
    throws IOException, ClassNotFoundException {
    	super.readExternal( in );
    }

    /** ---------------------
        Writing/PDS
    */
    public void writeExternal(PersistentStoreIfc out)
    throws SQLException, DatastoreException {
        // PDS storage holds only superclass columns. federatableInfo is not stored here.
        super.writeExternal(out);

    }

    /** ---------------------
        Reading/PDS
    */
    public void readExternal(PersistentRetrieveIfc in)
    throws SQLException, DatastoreException {
        super.readExternal(in);

    }

/**
    Current version reader
*/
    boolean readVersion836198092899313377L(ObjectInput in, long version, boolean superRead )
    throws java.io.IOException, ClassNotFoundException {
        // superRead true means the caller has already read the superclass fields. Reading them
        // again would misalign the stream.
        if (!superRead) {
            super.readExternal(in);
        }
        if (!(in instanceof PDSObjectInput)) {
            federatableInfo = (FederatableInfo) in.readObject();
        }
        return true;
    }

/**
    Version reader (controller method)
*/
    protected boolean readVersion(IncludedIn2 __instance, ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException  {
        boolean hasSharedData = false;
        // Only the exact current version is read. Any other value goes to readOldVersion, which
        // throws InvalidClassException.
        if (version == EXTERNALIZATION_VERSION_UID) {
            // skipSuper becomes the current reader's superRead argument.
            hasSharedData = readVersion836198092899313377L(in, version, skipSuper);
        } else {
            /** nowadays we are unable to read legacy data;
                readOldVersion must throw an invalid class exception */
            hasSharedData = readOldVersion(in, version, superRead, skipSuper);
            if (in instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return hasSharedData;
    }

    /**
     * Lets subclasses reach the superclass version reader directly.
     */
    protected boolean super_readVersion_IncludedIn2( _IncludedIn2 __instance, ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException  {
        return super.readVersion(__instance, in, version, superRead, skipSuper);
    }

/** -----------------------------------------------------------------
    Old Version Reader
    <P>
    Streams written with any other externalization version are rejected.
*/
    boolean readOldVersion(ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException {
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
/** ---------------------
    END OF Serializable support
*/
}
