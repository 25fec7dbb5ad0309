package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.ForeignKeyLink;
import wt.introspection.ClassInfo;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Link between a change request master and one of its iterations. The role
 * 'master' is role A and the role 'iteration' is role B.
 */
public abstract class _ChangeRequest2MasterIteration extends ForeignKeyLink implements Externalizable {

    /**
     * Kept at 1 because format changes are tracked by EXTERNALIZATION_VERSION_UID instead, which
     * readExternal checks on every read.
     */
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    /**
     * This names the concrete subclass rather than this abstract class, so introspection and error
     * messages report ChangeRequest2MasterIteration.
     */
    static final String CLASSNAME = ChangeRequest2MasterIteration.class.getName();
    /**
     * Role identifier string for the master role.
     */
    public static final String MASTER_ROLE = "master";
    /**
     * Role identifier string for the iteration role.
     */
    public static final String ITERATION_ROLE = "iteration";

    /**
     * iteration role accessor.
     */
    public ChangeRequest2 getIteration() {
        // Throws ClassCastException if role B holds an object that is not a ChangeRequest2.
        return (ChangeRequest2) getRoleBObject();
    }

    /**
     * iteration role mutator.
     *
     * @exception WTPropertyVetoException
     *            if the role value is vetoed.
     * @param _roleB
     *            New value for iteration.
     */
    protected void setIteration(ChangeRequest2 _roleB) throws WTPropertyVetoException {
        // Protected, so only subclasses and this package can repoint the iteration; any veto comes
        // from setRoleBObject.
        setRoleBObject(_roleB);
    }

    /**
     * Gets the name of the class that this class is conceptually a
     * subclass of.
     */
    @Override
    public String getConceptualClassname() {
        return CLASSNAME;
    }

    /**
     * Gets the introspection class info for this class instance.
     *
     * @exception WTIntrospectionException
     *                Introspection utility failure.
     * @return introspection class info for this class instance.
     */
    @Override
    public ClassInfo getClassInfo() throws WTIntrospectionException {
        return WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Gets the localized display name for this class instance.
     *
     * @return localized display name for this class instance.
     */
    public java.lang.String getType() {
        try {
            ClassInfo classInfo = getClassInfo();

            return classInfo.getDisplayName();
        } catch (WTIntrospectionException wie) {
            // An introspection failure is not passed on; a name built from the conceptual class
            // name is returned instead.
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Externalization version UID.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    /**
     * Externalize.
     *
     * @param output
     *            Output target.
     * @exception IOException
     *                I/O failure during write.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        // The version must be written before the superclass data, because readExternal reads this
        // long first to choose the layout; swapping the two breaks every existing stream.
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    /**
     * Chain to super writeExternal.
     *
     * @param output
     *            Output target.
     * @exception IOException
     *                I/O failure during write.
     */
    protected void super_writeExternal_ChangeRequest2MasterIteration(ObjectOutput output) throws IOException {
        // Writes superclass state without the leading version long, so its output must be read
        // with super_readExternal_ChangeRequest2MasterIteration, not readExternal.
        super.writeExternal(output);
    }

    /**
     * Internalize.
     *
     * @param input
     *            Input source.
     * @exception IOException
     *                I/O failure during read.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        long inputVersion = input.readLong();
        // Both flags are false, so a plain stream read always includes the superclass state.
        readVersion((ChangeRequest2MasterIteration) this, input, inputVersion, false, false);
    }

    /**
     * Chain to super readExternal.
     *
     * @param input
     *            Input source.
     * @exception IOException
     *                I/O failure during read.
     */
    protected void super_readExternal_ChangeRequest2MasterIteration(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * Persistent store externalization method.
     *
     * @param psi
     *            Persistent store output.
     * @exception SQLException
     *                SQL logic exception.
     * @exception DatastoreException
     *                generic storage exception.
     */
    @Override
    public void writeExternal(PersistentStoreIfc psi) throws SQLException, DatastoreException {
        // This class stores no columns of its own; the superclass writes all persisted state.
        super.writeExternal(psi);
    }

    /**
     * Persistent store internalization method.
     *
     * @param pri
     *            Persistent store input.
     * @exception SQLException
     *                SQL logic exception.
     * @exception DatastoreException
     *                generic storage exception.
     */
    @Override
    public void readExternal(PersistentRetrieveIfc pri) throws SQLException, DatastoreException {
        super.readExternal(pri);
    }

    /**
     * Reads the current externalization version.
     */
    boolean readVersion2454203546147727912L(ObjectInput input, long inputVersion, boolean localOnly) throws IOException, ClassNotFoundException {
        boolean returnValue = true;
        if (!localOnly) {
            // With localOnly set the superclass fields are skipped, and since this class has no
            // fields of its own, nothing is read from the stream.
            super.readExternal(input);
        }

        return returnValue;
    }

    /**
     * Dispatches the read on the stream's externalization version; old
     * versions go to readOldVersion.
     */
    protected boolean readVersion(ChangeRequest2MasterIteration _instance, ObjectInput input, long inputVersion, boolean readAll, boolean localOnly)
            throws IOException, ClassNotFoundException {
        boolean returnValue = true;
        // Only an exact match takes the current layout; any other value, zero included, goes to
        // readOldVersion.
        if (inputVersion == EXTERNALIZATION_VERSION_UID) {
            returnValue = readVersion2454203546147727912L(input, inputVersion, localOnly);
        } else {
            returnValue = readOldVersion(input, inputVersion, readAll, localOnly);

            // A rewrite is requested only after readOldVersion returns normally, and only for
            // PDSObjectInput reads; plain streams are never flagged.
            if (input instanceof PDSObjectInput) {
                EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            }
        }
        return returnValue;
    }

    /**
     * Chain to super readVersion.
     *
     * @param input
     * @exception IOException
     *                I/O failure during read.
     */
    protected boolean super_readVersion_ChangeRequest2MasterIteration(_ChangeRequest2MasterIteration _instance, ObjectInput input, long inputVersion, boolean readAll,
            boolean localOnly) throws IOException, ClassNotFoundException {
        // Gives subclasses the superclass version dispatch, which this class's own readVersion
        // does not call.
        return super.readVersion(_instance, input, inputVersion, readAll, localOnly);
    }

    /**
     * Handles an externalization version other than the current one; no old
     * versions are supported, so this always throws.
     */
    boolean readOldVersion(ObjectInput input, long inputVersion, boolean readAll, boolean localOnly) throws IOException, ClassNotFoundException {
        // The message reports both UIDs, for example stream 5 against local 2454203546147727912.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID=" + inputVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
