package wt.change2;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;

import wt.fc.EvolvableHelper;
import wt.fc.PersistenceHelper;
import wt.introspection.ClassInfo;
import wt.introspection.PropertyDisplayName;
import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.pds.PDSObjectInput;
import wt.pds.PersistentRetrieveIfc;
import wt.pds.PersistentStoreIfc;
import wt.pom.DatastoreException;
import wt.util.WTPropertyVetoException;
import wt.util.WTStringUtilities;

/**
 * Change request resource with a flexible flag and type info.
 */
public abstract class _ChangeRequest2Resource extends ChangeItemResource implements ChangeRequestIfc, FlexibleChangeRequest2, ChangeRequest2ResourceTypeInterface,
        Externalizable {

    static final long serialVersionUID = 1;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeRequest2Resource.class.getName();
    /**
     * Starts null. The setter refuses null, but stream and store reads assign this field directly
     * without validation, so null can still appear here.
     */
    java.lang.Boolean flexible = null;

    /**
     * flexible accessor.<BR>
     *
     * @see #setFlexible
     */
    @Override
    public java.lang.Boolean getFlexible() {
        return flexible;
    }

    /**
     * flexible mutator.<BR>
     *
     * @see #getFlexible
     * @exception WTPropertyVetoException
     *                Constraint failure on mutator.
     */
    @Override
    public void setFlexible(java.lang.Boolean _value) throws WTPropertyVetoException {
        // Validation runs before the assignment, so a vetoed call leaves flexible unchanged.
        flexibleValidate(_value);
        this.flexible = _value;
    }

    /**
     * flexible validation method; rejects changes on persistent objects and
     * null values.
     * <BR>
     *
     * @exception WTPropertyVetoException
     *                Constraint failure on mutator.
     */
    void flexibleValidate(java.lang.Boolean _value) throws WTPropertyVetoException {
        // The persistence check runs first, so on a persistent object even a null value is vetoed
        // with key 36 rather than 22. Each veto's event carries both the old and the proposed
        // value.
        if (PersistenceHelper.isPersistent(this)) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "36", new Object[] {
                    new PropertyDisplayName(CLASSNAME, "flexible") }, new PropertyChangeEvent(this, "flexible", this.flexible, _value));
        } else if (_value == null) {
            throw new WTPropertyVetoException("wt.fc.fcResource", "22",
                    new Object[] { new PropertyDisplayName(CLASSNAME, "flexible") },
                    new PropertyChangeEvent(this, "flexible", this.flexible, _value));
        }
    }

    /**
     * Each new instance gets its own type info object; the setter below replaces it without
     * validation, null included.
     */
    ChangeRequest2ResourceTypeInfo typeInfoChangeRequest2Resource = new ChangeRequest2ResourceTypeInfo();

    /**
     * {@inheritDoc}
     */
    @Override
    public ChangeRequest2ResourceTypeInfo getTypeInfoChangeRequest2Resource() {
        return typeInfoChangeRequest2Resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTypeInfoChangeRequest2Resource(ChangeRequest2ResourceTypeInfo typeinfo) {
        // Unlike setFlexible, there is no veto and no persistence check.
        typeInfoChangeRequest2Resource = typeinfo;
    }

    /**
     * Gets the name of the class that this class is conceptually a
     * subclass of.
     */
    @Override
    public java.lang.String getConceptualClassname() {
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
    @Override
    public java.lang.String getType() {
        try {
            ClassInfo classInfo = getClassInfo();

            return classInfo.getDisplayName();
        } catch (WTIntrospectionException wie) {
            return WTStringUtilities.tail(getConceptualClassname(), '.');
        }
    }

    /**
     * Externalization version UID.
     */
    public static final long EXTERNALIZATION_VERSION_UID = -8789271693707243386L;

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
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        // The field order here (version, superclass, flexible, type info) must match
        // readVersion_8789271693707243386L exactly, or every later field is read from the wrong
        // place.
        output.writeObject(this.flexible);
        output.writeObject(typeInfoChangeRequest2Resource);
    }

    /**
     * Chain to super writeExternal.
     *
     * @param output
     *            Output target.
     * @exception IOException
     *                I/O failure during write.
     */
    protected void super_writeExternal_ChangeRequest2Resource(ObjectOutput output) throws IOException {
        // Writes superclass state only: no version long and neither of this class's fields.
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
        readVersion((ChangeRequest2Resource) this, input, inputVersion, false, false);
    }

    /**
     * Chain to super readExternal.
     *
     * @param input
     *            Input source.
     * @exception IOException
     *                I/O failure during read.
     */
    protected void super_readExternal_ChangeRequest2Resource(ObjectInput input) throws IOException, ClassNotFoundException {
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
        super.writeExternal(psi);
        // The column names here must match those read in readExternal(PersistentRetrieveIfc).
        psi.setBooleanObject("flexible", this.flexible);
        psi.writeObject("typeInfoChangeRequest2Resource", typeInfoChangeRequest2Resource, ChangeRequest2ResourceTypeInfo.class, true);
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
        // Assigned without flexibleValidate, so the persistence and null rules do not apply on
        // load.
        this.flexible = pri.getBooleanObject("flexible");
        typeInfoChangeRequest2Resource = (ChangeRequest2ResourceTypeInfo) pri.readObject("typeInfoChangeRequest2Resource", typeInfoChangeRequest2Resource,
                ChangeRequest2ResourceTypeInfo.class, true);
    }

    /**
     * Reads the current externalization version.
     */
    boolean readVersion_8789271693707243386L(ObjectInput input, long inputVersion, boolean localOnly) throws IOException, ClassNotFoundException {
        boolean returnValue = true;
        if (!localOnly) {
            super.readExternal(input);
        }
        // These two fields are read even when localOnly skips the superclass, so in that case the
        // stream must already be positioned at them.
        this.flexible = (java.lang.Boolean) input.readObject();
        // A stream object of another type fails here with ClassCastException; null is accepted.
        typeInfoChangeRequest2Resource = (ChangeRequest2ResourceTypeInfo) input.readObject();

        return returnValue;
    }

    /**
     * Dispatches the read on the stream's externalization version; old
     * versions go to readOldVersion.
     */
    protected boolean readVersion(ChangeRequest2Resource _instance, ObjectInput input, long inputVersion, boolean readAll, boolean localOnly)
            throws IOException, ClassNotFoundException {
        boolean returnValue = true;
        if (inputVersion == EXTERNALIZATION_VERSION_UID) {
            // The underscore in the method name stands for the minus sign of the negative version
            // UID.
            returnValue = readVersion_8789271693707243386L(input, inputVersion, localOnly);
        } else {
            returnValue = readOldVersion(input, inputVersion, readAll, localOnly);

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
    protected boolean super_readVersion_ChangeRequest2Resource(_ChangeRequest2Resource _instance, ObjectInput input, long inputVersion, boolean readAll, boolean localOnly)
            throws IOException, ClassNotFoundException {
        return super.readVersion(_instance, input, inputVersion, readAll, localOnly);
    }

    /**
     * Handles an externalization version other than the current one; no old
     * versions are supported, so this always throws.
     */
    @Override
    boolean readOldVersion(ObjectInput input, long inputVersion, boolean readAll, boolean localOnly) throws IOException, ClassNotFoundException {
        // This overrides the superclass handler, so an unknown version at this level fails here
        // with this class's name and UID.
        throw new InvalidClassException(CLASSNAME,
                "Local class not compatible: stream classdesc externalizationVersionUID=" + inputVersion + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }
}
