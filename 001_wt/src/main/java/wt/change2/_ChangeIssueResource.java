/*
 * Adds a required Boolean "flexible" flag and a type-info object to a change-item resource, and
 * saves both in two forms. The Java stream form writes a version long, then the superclass state,
 * then flexible, then the type info. On read, the version is checked first and sent to the
 * matching field reader; any other value fails with InvalidClassException. The datastore form
 * skips the version long and writes named columns after the superclass's. The stream reader takes
 * fields back in the writer's order, so a new field must go at the same position in both.
 */
package wt.change2;

import java.io.IOException;

public abstract class _ChangeIssueResource extends ChangeItemResource
        implements ChangeIssueIfc, FlexibleChangeIssue, ChangeIssueResourceTypeInterface, java.io.Externalizable {

    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeIssueResource.class.getName();

    /**
     * Starts null. setFlexible refuses null, so the field is null only until a first successful
     * set or a datastore read.
     */
    Boolean flexible = null;

    public Boolean getFlexible() {
        return flexible;
    }

    /**
     * Validation runs before assignment, so a veto leaves the previous value in place.
     */
    public void setFlexible(Boolean value) throws wt.util.WTPropertyVetoException {
        flexibleValidate(value);
        flexible = value;
    }

    /**
     * Two vetoes, checked in order. An object that is already persistent may not change the flag
     * (message key "36"), and null is refused (key "22"). Each veto carries a PropertyChangeEvent
     * holding the current and proposed values.
     */
    void flexibleValidate(Boolean value) throws wt.util.WTPropertyVetoException {
        // The persistent check comes first, so a persistent object given null reports the first
        // message, not the null one.
        if (wt.fc.PersistenceHelper.isPersistent(this))
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "36", new Object[]{
                    new wt.introspection.PropertyDisplayName(CLASSNAME, "flexible")},
                    new java.beans.PropertyChangeEvent(this, "flexible", flexible, value));

        if (value == null)
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
                    new Object[]{new wt.introspection.PropertyDisplayName(CLASSNAME, "flexible")},
                    new java.beans.PropertyChangeEvent(this, "flexible", flexible, value));
    }

    /**
     * Created eagerly, so the getter is non-null until someone sets it. The setter does no
     * validation and accepts null.
     */
    ChangeIssueResourceTypeInfo typeInfoChangeIssueResource = new ChangeIssueResourceTypeInfo();


    public ChangeIssueResourceTypeInfo getTypeInfoChangeIssueResource() {
        return this.typeInfoChangeIssueResource;
    }

    public void setTypeInfoChangeIssueResource(ChangeIssueResourceTypeInfo
                                                       _typeInfoChangeIssueResource) {
        this.typeInfoChangeIssueResource = _typeInfoChangeIssueResource;
    }

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
            throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    /**
     * Prefers the introspected display name. If introspection throws, it falls back to a tail of
     * the conceptual class name cut at '.', so the method itself never throws.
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
     * Written as the first long of every stream form. The reader accepts only this exact value; no
     * other layout is read.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -4179790707795367102L;

    /**
     * The order is version, superclass state, flexible, type info, and
     * readVersion_4179790707795367102L reads back in that same order.
     */
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(flexible);
        output.writeObject(typeInfoChangeIssueResource);
    }

    /**
     * Lets subclasses call the superclass stream writer directly, without this class's version
     * long or fields.
     */
    protected void super_writeExternal_ChangeIssueResource(java.io.ObjectOutput output)
            throws IOException {
        super.writeExternal(output);
    }

    /**
     * The version long must be consumed before any superclass data, matching writeExternal. The
     * two false flags make the reader also read the superclass state.
     */
    public void readExternal(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        long version = input.readLong();
        readVersion((ChangeIssueResource) this, input, version, false, false);
    }

    protected void super_readExternal_ChangeIssueResource(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * No version long is written here. flexible goes in as a Boolean object column, and the type
     * info as a nested object of class ChangeIssueResourceTypeInfo.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        output.setBooleanObject("flexible", flexible);
        output.writeObject("typeInfoChangeIssueResource", typeInfoChangeIssueResource,
                wt.change2.ChangeIssueResourceTypeInfo.class, true);
    }

    /**
     * Assigns flexible directly instead of through flexibleValidate, so loading a persistent
     * object or a stored null raises no veto.
     */
    public void readExternal(wt.pds.PersistentRetrieveIfc input)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        flexible = input.getBooleanObject("flexible");
        typeInfoChangeIssueResource = (ChangeIssueResourceTypeInfo) input
                .readObject("typeInfoChangeIssueResource", typeInfoChangeIssueResource,
                        wt.change2.ChangeIssueResourceTypeInfo.class, true);
    }

    /**
     * With skipSuper true, a caller that has already consumed the superclass data reads only this
     * class's two objects. The casts throw ClassCastException if the stream holds other types.
     */
    boolean readVersion_4179790707795367102L(java.io.ObjectInput input, long version,
                                             boolean skipSuper) throws IOException, ClassNotFoundException {
        if (!skipSuper) super.readExternal(input);
        flexible = (Boolean) input.readObject();
        typeInfoChangeIssueResource = (ChangeIssueResourceTypeInfo) input.readObject();
        return true;
    }

    /**
     * A matching version goes straight to the field reader. Any other version goes to
     * readOldVersion, which here throws. The rewrite request and return after it are reached only
     * when readOldVersion is overridden to return.
     */
    protected boolean readVersion(ChangeIssueResource thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                  boolean skipSuper) throws IOException, ClassNotFoundException {
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion_4179790707795367102L(input, version, skipSuper);
        boolean superSuccessful = readOldVersion(input, version, superRead, skipSuper);
        if (input instanceof wt.pds.PDSObjectInput)
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
        return superSuccessful;
    }

    /**
     * Gives subclasses access to the superclass's version dispatch, passing the object typed as
     * ChangeItemResource.
     */
    protected boolean super_readVersion_ChangeIssueResource(_ChangeIssueResource thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                                            boolean skipSuper) throws IOException, ClassNotFoundException {
        return super.readVersion((ChangeItemResource) thisObj, input, version, superRead, skipSuper);
    }

    /**
     * The message carries both the stream's version and the local constant, so the mismatch is
     * visible in logs.
     */
    boolean readOldVersion(java.io.ObjectInput input, long version, boolean superRead,
                           boolean skipSuper) throws IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
