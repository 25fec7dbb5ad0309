/*
 * Base for change items: exposes fixed attributes read through the inherited get(name) lookup,
 * plus a required type-definition reference and an attribute container. The stream form writes a
 * version long, the superclass state, then the type reference, and adds the attribute container
 * only when the output is not a PDSObjectOutput. The reader applies the same test, so both sides
 * must agree on the stream type. The datastore form stores only the type reference after the
 * superclass columns. Any other stream version fails with InvalidClassException.
 */
package wt.change2;

import java.io.IOException;

public abstract class _ChangeItemResource extends com.ptc.windchill.linkeddata.WTIteratedResource
        implements ChangeItemIfc, wt.type.Typed, java.io.Externalizable {

    static final long serialVersionUID = 1L;
    static final String RESOURCE = "wt.change2.change2Resource";
    static final String CLASSNAME = ChangeItemResource.class.getName();

    /**
     * Attribute keys passed to get(). Each getter uses the same literal as its constant.
     */
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String RESOLUTION_DATE = "resolutionDate";
    public static final String NEED_DATE = "needDate";
    public static final String CATEGORY = "category";
    public static final String PRIORITY = "priority";
    public static final String STATE = "state";
    public static final String COMPLEXITY = "complexity";

    /**
     * Reads through the inherited get(name) and casts. A stored value of another type throws
     * ClassCastException.
     */
    public String getName() {
        return (String) get("name");
    }

    public String getNumber() {
        return (String) get("number");
    }

    /**
     * The two date attributes are cast to java.sql.Timestamp, so a value stored under that key as
     * another date type fails the cast.
     */
    public java.sql.Timestamp getResolutionDate() {
        return (java.sql.Timestamp) get("resolutionDate");
    }

    public java.sql.Timestamp getNeedDate() {
        return (java.sql.Timestamp) get("needDate");
    }

    public String getCategory() {
        return (String) get("category");
    }

    public String getPriority() {
        return (String) get("priority");
    }

    public String getState() {
        return (String) get("state");
    }

    public String getComplexity() {
        return (String) get("complexity");
    }

    /**
     * Starts null even though the setter refuses null, so the getter can return null before the
     * first set or load.
     */
    wt.type.TypeDefinitionReference typeDefinitionReference;

    public wt.type.TypeDefinitionReference getTypeDefinitionReference() {
        return typeDefinitionReference;
    }

    public void setTypeDefinitionReference(wt.type.TypeDefinitionReference
                                                   _typeDefinitionReference) throws wt.util.WTPropertyVetoException {
        typeDefinitionReferenceValidate(_typeDefinitionReference);
        typeDefinitionReference = _typeDefinitionReference;
    }

    /**
     * Only null is vetoed (message key "22"). Unlike the flexible flag in the issue resource,
     * there is no persistence check, so the reference can change on a saved object.
     */
    void typeDefinitionReferenceValidate(wt.type.TypeDefinitionReference value)
            throws wt.util.WTPropertyVetoException {
        if (value == null)
            throw new wt.util.WTPropertyVetoException("wt.fc.fcResource", "22",
                    new Object[]{new wt.introspection.PropertyDisplayName(CLASSNAME, "typeDefinitionReference")},
                    new java.beans.PropertyChangeEvent(this, "typeDefinitionReference", typeDefinitionReference, value));
    }

    /**
     * Has no validation and may be set to null.
     */
    wt.iba.value.AttributeContainer theAttributeContainer;


    public wt.iba.value.AttributeContainer getAttributeContainer() {
        return theAttributeContainer;
    }

    public void setAttributeContainer(wt.iba.value.AttributeContainer
                                              _theAttributeContainer) {
        this.theAttributeContainer = _theAttributeContainer;
    }

    public String getConceptualClassname() {
        return CLASSNAME;
    }

    public wt.introspection.ClassInfo getClassInfo()
            throws wt.introspection.WTIntrospectionException {
        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());
    }

    public String getType() {
        String type = null;
        try {
            type = getClassInfo().getDisplayName();
        } catch (wt.introspection.WTIntrospectionException e) {
            type = wt.util.WTStringUtilities.tail(getConceptualClassname(), '.');
        }
        return type;
    }

    public static final long EXTERNALIZATION_VERSION_UID = -3226714115509471327L;

    /**
     * The attribute container is left out when writing to a PDSObjectOutput.
     * readVersion_3226714115509471327L checks the matching input type, so the stream positions
     * line up only if writer and reader use the same kind of stream.
     */
    public void writeExternal(java.io.ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(typeDefinitionReference);
        if (!(output instanceof wt.pds.PDSObjectOutput)) {
            output.writeObject(theAttributeContainer);
        }
    }

    /**
     * Lets subclasses call the superclass stream writer directly, without this class's version
     * long or fields.
     */
    protected void super_writeExternal_ChangeItemResource(java.io.ObjectOutput output)
            throws IOException {
        super.writeExternal(output);
    }

    /**
     * Reads the version long before the superclass state, mirroring writeExternal. The false flags
     * request a full read.
     */
    public void readExternal(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        long version = input.readLong();
        readVersion((ChangeItemResource) this, input, version, false, false);
    }

    protected void super_readExternal_ChangeItemResource(java.io.ObjectInput input)
            throws IOException, ClassNotFoundException {
        super.readExternal(input);
    }

    /**
     * Only the type reference is stored here; the attribute container is not written to the
     * datastore by this method.
     */
    public void writeExternal(wt.pds.PersistentStoreIfc output)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.writeExternal(output);
        output.writeObject("typeDefinitionReference", typeDefinitionReference,
                wt.type.TypeDefinitionReference.class, true);
    }

    /**
     * Assigns directly, bypassing typeDefinitionReferenceValidate, so a stored null loads without
     * a veto.
     */
    public void readExternal(wt.pds.PersistentRetrieveIfc input)
            throws java.sql.SQLException, wt.pom.DatastoreException {
        super.readExternal(input);
        typeDefinitionReference = (wt.type.TypeDefinitionReference) input
                .readObject("typeDefinitionReference", typeDefinitionReference,
                        wt.type.TypeDefinitionReference.class, true);
    }

    /**
     * Reads the type reference, then reads the attribute container only for non-PDS input, in step
     * with the writer. Otherwise the container keeps its prior value.
     */
    boolean readVersion_3226714115509471327L(java.io.ObjectInput input, long version,
                                             boolean skipSuper) throws IOException, ClassNotFoundException {
        if (!skipSuper)
            super.readExternal(input);
        typeDefinitionReference = (wt.type.TypeDefinitionReference) input.readObject();
        if (!(input instanceof wt.pds.PDSObjectInput)) {
            theAttributeContainer = (wt.iba.value.AttributeContainer) input.readObject();
        }
        return true;
    }

    /**
     * A matching version goes to the field reader. Any other version goes to readOldVersion, which
     * throws, so the rewrite request is reached only if that method is overridden.
     */
    protected boolean readVersion(ChangeItemResource thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                  boolean skipSuper) throws IOException, ClassNotFoundException {
        boolean superSuccessful;
        if (version == EXTERNALIZATION_VERSION_UID)
            return readVersion_3226714115509471327L(input, version, skipSuper);
        else {
            superSuccessful = readOldVersion(input, version, superRead, skipSuper);
            if (input instanceof wt.pds.PDSObjectInput)
                wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
            return superSuccessful;
        }
    }

    /**
     * Gives subclasses the superclass's version dispatch, with the object typed as
     * WTIteratedResource.
     */
    protected boolean super_readVersion_ChangeItemResource(_ChangeItemResource thisObj, java.io.ObjectInput input, long version, boolean superRead,
                                                           boolean skipSuper) throws IOException, ClassNotFoundException {
        return super.readVersion((com.ptc.windchill.linkeddata.WTIteratedResource) thisObj, input, version, superRead, skipSuper);
    }

    /**
     * Reports both the stream's version and the local constant in the exception message.
     */
    boolean readOldVersion(java.io.ObjectInput input, long version, boolean superRead,
                           boolean skipSuper) throws IOException, ClassNotFoundException {
        throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: " +
                "stream classdesc externalizationVersionUID=" + version + " " +
                "local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
    }

}
