/*
 * Carries no state of its own: Java serialization writes and checks only an externalization
 * version number, and the PDS store and retrieve methods write and read nothing. readExternal
 * reads the leading long and passes it to readVersion, which accepts only
 * EXTERNALIZATION_VERSION_UID and sends every other value to readOldVersion, which throws.
 * toString and getConceptualClassname both report CLASSNAME, which getClassInfo also uses to look
 * up introspection metadata.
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

public abstract class _IssueImplementedByTypeInfo
implements wt.fc.ObjectMappable, Externalizable {
    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = IssueImplementedByTypeInfo.class.getName();

    /**
     * With no fields to show, the string form is just the fully qualified class name.
     */
    public String toString() {
        return getConceptualClassname();
    }

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
    throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

/** -----------------------------------------------------
    Externalization (Java Serialization and Blob) support
 */
        public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /** ---------------------
        Writing/Java Serialization
    */
    public void writeExternal(ObjectOutput out)
    throws IOException {
        /** externalizationVersionUID **/
        out.writeLong(EXTERNALIZATION_VERSION_UID);

    }



    /** ---------------------
        Reading/Java Serialization
    */
    public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException {
        /** externalizationVersionUID **/
        long version = in.readLong();

        // The reader chosen for the current version ignores both flags, since this class extends
        // no externalizable parent whose state would need reading.
        readVersion((IssueImplementedByTypeInfo)this, in, version, false, false);
    }



    /** ---------------------
        Writing/PDS
    */
    public void writeExternal(PersistentStoreIfc out)
    throws SQLException, DatastoreException {

    }



    /** ---------------------
        Reading/PDS
    */
    public void readExternal(PersistentRetrieveIfc in)
    throws SQLException, DatastoreException {

    }


/**
    Current version reader
*/
    boolean readVersion957977401221134810L(ObjectInput in, long version, boolean superRead )
    throws java.io.IOException, ClassNotFoundException {
        // Nothing follows the version number in the stream, so a matching version is fully read
        // once this returns true.
        return true;
    }

/**
    Version reader (controller method)
*/
    protected boolean readVersion(IssueImplementedByTypeInfo __instance, ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException  {
        boolean hasSharedData = false;
        // Example: a stream starting with 957977401221134810L takes this branch; one starting with
        // any other long, such as 0, goes to readOldVersion.
        if (version == EXTERNALIZATION_VERSION_UID) {
            hasSharedData = readVersion957977401221134810L(in, version, skipSuper);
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


/** -----------------------------------------------------------------
    Old Version Reader
    <P>
    Streams written with any other externalization version are rejected.
*/
    boolean readOldVersion(ObjectInput in, long version, boolean superRead, boolean skipSuper)
    throws java.io.IOException, ClassNotFoundException {
        // The message names both the stream's version and the local one, so a mismatch such as 0
        // against 957977401221134810 is visible in the exception text.
        throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version
            + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
/** ---------------------
    END OF Serializable support
*/
}
