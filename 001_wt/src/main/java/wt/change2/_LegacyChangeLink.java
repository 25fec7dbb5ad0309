/*
 * Adds one persisted field, replacementRef, to a version-to-version link and carries it through
 * both storage paths. Java serialization writes a version number, the superclass state and then
 * replacementRef, and readExternal reads them back in that order through readVersion. The PDS
 * methods store and retrieve replacementRef under the name REPLACEMENT_REF after the superclass
 * fields. The super_ methods give subclasses that override these methods a way to reach this
 * class's parent implementations.
 */
package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;

public abstract class _LegacyChangeLink extends wt.vc.VersionToVersionLink
implements Externalizable {
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = LegacyChangeLink.class.getName();

    /**
     * Also serves as the attribute name passed to the PDS write and read calls, so changing it
     * changes the name under which the reference is stored and looked up.
     */
    public static final String REPLACEMENT_REF = "replacementRef";

/** field members **/
    wt.fc.ObjectReference replacementRef = null;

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
            // If introspection fails, the type comes from WTStringUtilities.tail applied to the
            // class name with '.' as separator, so getType does not throw.
            return wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

/** -----------------------------------------------------
    Externalization (Java Serialization and Blob) support
 */
    public static final long EXTERNALIZATION_VERSION_UID = -1419379076687286350L;

/** ---------------------
    Writing/Java Serialization
 */
    public void writeExternal(ObjectOutput out)
    throws IOException {
        /** externalizationVersionUID **/
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        // Order is fixed: version long, superclass data, then replacementRef;
        // readVersion_1419379076687286350L reads in the same order, so reordering these writes
        // breaks reading existing streams.
        super.writeExternal(out);
        out.writeObject(this.replacementRef);
    }

    protected void super_writeExternal_LegacyChangeLink( ObjectOutput out )
    throws IOException {
        super.writeExternal( out );
    }

/** ---------------------
    Reading/Java Serialization
 */
    public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException {
        /** externalizationVersionUID **/
        final long version = in.readLong();
        readVersion((LegacyChangeLink)this, in, version, false, false);
    }

    protected void super_readExternal_LegacyChangeLink( ObjectInput in )
    throws IOException, ClassNotFoundException {
        super.readExternal( in );
    }

/** ---------------------
    Writing/PDS
 */
    public void writeExternal(PersistentStoreIfc out)
    throws SQLException, DatastoreException {
        super.writeExternal(out);
        out.writeObject(REPLACEMENT_REF, replacementRef, wt.fc.ObjectReference.class, true );
    }

/** ---------------------
    Reading/PDS
 */
    public void readExternal(PersistentRetrieveIfc in)
    throws SQLException, DatastoreException {
        super.readExternal(in);
        // The current value of replacementRef is passed in along with the attribute name and type
        // when reading it back.
        replacementRef = (wt.fc.ObjectReference)in.readObject(REPLACEMENT_REF, replacementRef, wt.fc.ObjectReference.class, true);
    }

/**
    Current version reader
*/
    boolean readVersion_1419379076687286350L(ObjectInput in, long version, boolean superRead )
    throws java.io.IOException, ClassNotFoundException {
        // superRead true means the caller has already read the superclass part, so only
        // replacementRef remains in the stream.
        if (!superRead) {
            super.readExternal(in);
        }
        replacementRef = (wt.fc.ObjectReference) in.readObject();
        return true;
    }

/**
    Version reader (controller method)
*/
    protected boolean readVersion(LegacyChangeLink __instance, ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException  {
        boolean hasSharedData;
        if (version == EXTERNALIZATION_VERSION_UID) {
            // skipSuper is passed on as the reader's superRead flag; from readExternal both are
            // false, so the superclass part is read here.
            hasSharedData = readVersion_1419379076687286350L(in, version, skipSuper);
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
     * Lets a subclass call the parent readVersion even after overriding it.
     */
    protected boolean super_readVersion_LegacyChangeLink( _LegacyChangeLink __instance, ObjectInput in, long version, boolean superRead, boolean skipSuper)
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
        // Example: a stream whose leading long is 0 is rejected with a message citing 0 and
        // -1419379076687286350.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
/** ---------------------
    END OF Serializable support
*/
}
