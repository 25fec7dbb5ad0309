/*
 * Adds no fields to its superclass master; it only wraps the superclass state with its own version
 * check. The stream writer puts this class's version long ahead of the superclass data. The reader
 * checks that long and rejects any other value with InvalidClassException. The datastore methods
 * pass straight through to the superclass, so the stored columns are exactly the superclass's.
 * getType looks the display name up through introspection and falls back to the class name.
 */
package wt.change2;

import java.io.IOException;

public abstract class _ChangeIssueResourceMaster extends wt.change2.ChangeItemResourceMaster
        implements java.io.Externalizable {

    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeIssueResourceMaster.class.getName();

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
            throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * If introspection throws, it falls back to a tail of the conceptual class name, so callers
     * always get a string, never an exception.
     */
    public String getType() {
        String type = null;
        try {
            type = getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e) {
            type = wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
        }
        return type;
    }

    /**
     * The only value readVersion accepts in the first long of the stream.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 7989977823323970435L;

    /**
     * The version long comes before the superclass data, and readExternal relies on that order.
     */
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    protected void super_writeExternal_ChangeIssueResourceMaster(java.io.ObjectOutput output)
            throws IOException {
        super.writeExternal(output);
    }

    /**
     * Reads the version first, then lets readVersion decide whether to read the superclass state.
     * The false flags request the full read.
     */
    public void readExternal(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        long version = input.readLong();
        readVersion((ChangeIssueResourceMaster) this, input, version, false, false);
    }

    protected void super_readExternal_ChangeIssueResourceMaster(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * Nothing of this class is stored, so the datastore form matches the superclass exactly and
     * carries no version.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
    }

    /**
     * Reads nothing of its own. Its only work is to run the superclass reader unless skipSuper
     * says the caller already did.
     */
    boolean readVersion7989977823323970435L(java.io.ObjectInput input, long version,
                                            boolean skipSuper) throws IOException, ClassNotFoundException {
        if (!skipSuper)
            super.readExternal(input);
        return true;
    }

    /**
     * For any version other than the constant, readOldVersion throws InvalidClassException. The
     * rewrite request after it is reached only if readOldVersion returns instead.
     */
    protected boolean readVersion(ChangeIssueResourceMaster thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                  boolean skipSuper) throws IOException, ClassNotFoundException {
        boolean superSuccessful;
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion7989977823323970435L(input, version, skipSuper);
        else {
            superSuccessful = readOldVersion(input, version, superRead, skipSuper);
            if (input instanceof wt.pds.PDSObjectInput)
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            return superSuccessful;
        }
    }

    /**
     * The parameter named superSuper is passed on in the superclass's skipSuper position.
     */
    protected boolean super_readVersion_ChangeIssueResourceMaster(_ChangeIssueResourceMaster thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                                                  boolean superSuper) throws IOException, ClassNotFoundException {
        return super.readVersion((wt.change2.ChangeItemResourceMaster) thisObj, input, version, superRead, superSuper);
    }

    /**
     * Reports both the incoming and the local version in the exception message.
     */
    boolean readOldVersion(java.io.ObjectInput input, long version, boolean superRead,
                           boolean skipSuper) throws IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
