/*
 * Links a master to one of its iterations through the foreign-key link superclass. Role A holds
 * the master and role B the iteration, and typed getters cast the stored role objects. Setting the
 * master is public, but setting the iteration is protected. The class keeps no fields of its own:
 * the stream form writes a version long ahead of the superclass data, and the datastore form
 * defers entirely to the superclass. On read, any version other than the class constant raises
 * InvalidClassException.
 */
package wt.change2;

import java.io.IOException;

public abstract class _ChangeIssueResourceMasterIteration extends wt.fc.ForeignKeyLink
        implements java.io.Externalizable {

    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeIssueResourceMasterIteration.class.getName();
    /**
     * Role names used for the A and B ends of the link.
     */
    public static final String MASTER_ROLE = "master";
    public static final String ITERATION_ROLE = "iteration";

    /**
     * Casts whatever role A holds, so a link whose role A is another type throws
     * ClassCastException here.
     */
    public ChangeIssueResourceMaster getMaster() {
        return (ChangeIssueResourceMaster) getRoleAObject();
    }

    /**
     * Delegates to setRoleAObject, which may veto with WTPropertyVetoException.
     */
    public void setMaster(ChangeIssueResourceMaster
                                  _master) throws wt.util.WTPropertyVetoException {
        setRoleAObject(_master);
    }

    /**
     * Casts role B, with the same ClassCastException risk if another type is stored there.
     */
    public ChangeIssueResource getIteration() {
        return (ChangeIssueResource) getRoleBObject();
    }

    /**
     * Protected, so outside this package only subclasses can change which iteration the link
     * points to.
     */
    protected void setIteration(ChangeIssueResource
                                        _iteration) throws wt.util.WTPropertyVetoException {
        setRoleBObject(_iteration);
    }

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
            throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Uses the introspected display name, falling back to a tail of the conceptual class name when
     * introspection throws.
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
     * Must match the first long of the stream for readExternal to succeed.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 2454203546147727912L;

    /**
     * The version long comes first, then the superclass link state; readExternal expects this
     * order.
     */
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    }

    protected void super_writeExternal_ChangeIssueResourceMasterIteration(java.io.ObjectOutput output)
            throws IOException {
        super.writeExternal(output);
    }

    /**
     * Reads the version long before anything else, then dispatches. The false flags make the
     * superclass state be read too.
     */
    public void readExternal(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        long version = input.readLong();
        readVersion((ChangeIssueResourceMasterIteration) this, input, version, false, false);
    }

    protected void super_readExternal_ChangeIssueResourceMasterIteration(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * The datastore form adds no columns and carries no version, so it is the superclass's form
     * unchanged.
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
     * Reads no fields of its own. It skips the superclass reader only when skipSuper is true.
     */
    boolean readVersion2454203546147727912L(java.io.ObjectInput input, long version,
                                            boolean skipSuper) throws IOException, ClassNotFoundException {
        if (!skipSuper)
            super.readExternal(input);
        return true;
    }

    /**
     * A matching version returns the field reader's result. Any other version goes to
     * readOldVersion, which throws, so the rewrite request is reached only if that method is
     * overridden.
     */
    protected boolean readVersion(ChangeIssueResourceMasterIteration thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                  boolean skipSuper) throws IOException, ClassNotFoundException {
        boolean superSuccessful;
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion2454203546147727912L(input, version, skipSuper);
        else {
            superSuccessful = readOldVersion(input, version, superRead, skipSuper);
            if (input instanceof wt.pds.PDSObjectInput)
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            return superSuccessful;
        }
    }

    /**
     * The parameter superSuper is forwarded in the superclass's skipSuper position, with the
     * object typed as ForeignKeyLink.
     */
    protected boolean super_readVersion_ChangeIssueResourceMasterIteration(_ChangeIssueResourceMasterIteration thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                                                           boolean superSuper) throws IOException, ClassNotFoundException {
        return super.readVersion((wt.fc.ForeignKeyLink) thisObj, input, version, superRead, superSuper);
    }

    /**
     * The exception message names both versions so a mismatch can be traced.
     */
    boolean readOldVersion(java.io.ObjectInput input, long version, boolean superRead,
                           boolean skipSuper) throws IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
