/*
 * Holds no state and exists as a typed, mappable value carried by change issue resources. Its
 * stream form is only a version long, checked on read against the class constant; any other value
 * raises InvalidClassException. Its datastore methods store and load nothing.
 */
package wt.change2;

import java.io.IOException;

public abstract class _ChangeIssueResourceTypeInfo
        implements wt.fc.ObjectMappable, java.io.Externalizable {

    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeIssueResourceTypeInfo.class.getName();

    /**
     * Prints as the conceptual class name, because the object carries no data of its own.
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

    /**
     * The only content of the stream form, and the only value readVersion accepts.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;

    /**
     * Writes just the version long; there is no superclass state to add.
     */
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
    }

    /**
     * Reads the version long, then dispatches. Nothing else is consumed from the stream.
     */
    public void readExternal(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        long version = input.readLong();
        readVersion((ChangeIssueResourceTypeInfo) this, input, version, false, false);
    }

    /**
     * No columns are written, so an instance is stored as an empty object.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        return;
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        return;
    }

    /**
     * Reads nothing and always returns true once the version has matched.
     */
    boolean readVersion957977401221134810L(java.io.ObjectInput input, long version,
                                           boolean skipSuper) throws IOException, ClassNotFoundException {
        return true;
    }

    /**
     * For a mismatched version, readOldVersion throws InvalidClassException, so the rewrite
     * request after it is reached only if readOldVersion is overridden.
     */
    protected boolean readVersion(ChangeIssueResourceTypeInfo thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                  boolean skipSuper) throws IOException, ClassNotFoundException {
        boolean superSuccessful;
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion957977401221134810L(input, version, skipSuper);
        else {
            superSuccessful = readOldVersion(input, version, superRead, skipSuper);
            if (input instanceof wt.pds.PDSObjectInput)
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            return superSuccessful;
        }
    }

    boolean readOldVersion(java.io.ObjectInput input, long version, boolean superRead,
                           boolean skipSuper) throws IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
