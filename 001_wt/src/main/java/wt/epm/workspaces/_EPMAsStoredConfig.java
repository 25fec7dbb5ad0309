/*
 * Holds the configuration type of an as-stored configuration baseline, along with its dirty flag
 * and lock, and moves that state through two separate channels. The object-stream channel writes a
 * version long first; readExternal reads that long back and hands it to readVersion, which picks a
 * reader for it. The persistent-store channel has no version: it delegates to the superclass and
 * then reads or writes one column, named like the CONFIGURATION_TYPE property.
 */
package wt.epm.workspaces;

/**
 * Superclass of {@link EPMAsStoredConfig}, as the annotation processor writes it, with the lock and
 * dirty flag of a lockable baseline; the stream holds what EPMAsStoredConfig reads back: the
 * configuration type's name, the dirty flag, the lock and the persist info.
 */
@SuppressWarnings("all")
public abstract class _EPMAsStoredConfig extends wt.fc.WTObject implements wt.vc.baseline.NonStrictBaseline, java.io.Externalizable {
    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.epm.workspaces.workspacesResource";
    /**
     * Names the concrete subclass, so the incompatibility message raised by readOldVersion reports
     * EPMAsStoredConfig rather than this abstract class.
     */
    static final String CLASSNAME = EPMAsStoredConfig.class.getName();

    public static final String CONFIGURATION_TYPE = "configurationType";
    public wt.epm.workspaces.EPMConfigurationType getConfigurationType() {
        return configurationType;
    }
    /**
     * Validation runs before the assignment, so a veto exception leaves the previous value in
     * place.
     */
    public void setConfigurationType(wt.epm.workspaces.EPMConfigurationType configurationType) throws wt.util.WTPropertyVetoException {
        configurationTypeValidate(configurationType);
        this.configurationType = configurationType;
    }
    /**
     * Empty here, so this class's own check vetoes no value.
     */
    void configurationTypeValidate(wt.epm.workspaces.EPMConfigurationType configurationType) throws wt.util.WTPropertyVetoException {
    }
    wt.epm.workspaces.EPMConfigurationType configurationType;

    /** Set while the baseline has changes not yet saved. */
    boolean dirty;
    wt.locks.Lock lock;

    public static final long EXTERNALIZATION_VERSION_UID = -851525209257136904L;

    /**
     * Stream order is the version long, then the type, the dirty flag, the lock and the persist
     * info.
     */
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        // The type is written as its string value, and a null type is written as null.
        output.writeObject(configurationType == null ? null : configurationType.getStringValue());
        output.writeBoolean(dirty);
        output.writeObject(lock);
        output.writeObject(thePersistInfo);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        // Both flags start false, so the reader for the current version reads superclass state
        // before the configuration type.
        readVersion((EPMAsStoredConfig) this, input, input.readLong(), false, false);
    }

    protected void super_readExternal_EPMAsStoredConfig(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    protected boolean readVersion(EPMAsStoredConfig thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        // The literal equals EXTERNALIZATION_VERSION_UID, so a stream this class wrote goes to the
        // current reader.
        if (readSerialVersionUID == -851525209257136904L)
            return readVersion_851525209257136904L(input, readSerialVersionUID, superDone);
        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);
        // Reached only when readOldVersion returns normally; for persistent-store input, a rewrite
        // of the evolved blob is then requested.
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return success;
    }

    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        // For example, a stream version of 5 fails with "stream classdesc
        // externalizationVersionUID=5 local class externalizationVersionUID=-851525209257136904".
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSerialVersionUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

    boolean readVersion_851525209257136904L(java.io.ObjectInput input, long readSerialVersionUID, boolean superDone) throws java.io.IOException, ClassNotFoundException {
        // A true superDone skips the superclass read, for a caller that has already done it.
        if (!superDone)
            super_readExternal_EPMAsStoredConfig(input);
        configurationType = (wt.epm.workspaces.EPMConfigurationType) input.readObject();
        return true;
    }

    /**
     * The superclass columns go first, then the type under the same column name that the reading
     * method uses.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        output.writeObject("configurationType", configurationType, wt.epm.workspaces.EPMConfigurationType.class, true);
    }

    public void readExternal(wt.pds.PersistentRetrieveIfc input) throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        configurationType = (wt.epm.workspaces.EPMConfigurationType) input.readObject("configurationType", configurationType, wt.epm.workspaces.EPMConfigurationType.class, true);
    }
}
