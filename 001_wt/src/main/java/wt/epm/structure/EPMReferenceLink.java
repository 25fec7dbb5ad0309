package wt.epm.structure;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;
import com.ptc.windchill.annotations.metadata.SetAccess;
import com.ptc.windchill.annotations.metadata.TableProperties;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;

import wt.doc.WTDocumentMaster;
import wt.epm.EPMApplicationType;
import wt.epm.EPMAuthoringAppType;
import wt.epm.EPMContextHelper;
import wt.epm.EPMDocument;
import wt.epm.EPMDocumentMaster;
import wt.epm.interfaces.EPMDependencyMaster;
import wt.esi.Releasable;
import wt.fc.EnumeratedTypeUtil;
import wt.fc.InvalidAttributeException;
import wt.fc.ObjectToObjectLink;
import wt.fc.archive.Archiveable;
import wt.iba.value.AttributeContainer;
import wt.identity.IdentityFactory;
import wt.pds.PDSObjectInput;
import wt.type.TypeDefinitionInfo;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.util.WTPropertyVetoException;

/**
 *
 *
 * The EPMReferenceLink class specifies the relationship between an EPMDocument and
 * its references.
 *
 * @see         wt.epm.EPMDocument
 * @see         wt.epm.EPMDocumentMaster
 *
 */
@GenAsBinaryLink(superClass=ObjectToObjectLink.class,
		interfaces={EPMDependencyLink.class, Archiveable.class, Releasable.class},
		versions={1033375453219788529L},
		properties={@GeneratedProperty(
				name="referenceType",
				type=EPMReferenceType.class,
				javaDoc="Type of reference relationship that is CAD application neutral.",
				constraints=@PropertyConstraints(
				required=true))},
		roleA=@GeneratedRole(
				name="referencedBy",
				type=EPMDocument.class,
				cardinality=Cardinality.ONE_TO_MANY),
		roleB=@GeneratedRole(
				name="references",
				type=EPMDependencyMaster.class,
				owner=false,
				cardinality=Cardinality.ONE_TO_MANY,
				accessors=@PropertyAccessors(
				setAccess=SetAccess.PRIVATE)),
		tableProperties=@TableProperties(
				tableName="EPMReferenceLink",
				compositeIndex1="+roleBObjectRef.key.id",
				compositeIndex2="+roleAObjectRef.key.id",
				compositeIndex5="roleBObjectRef.key.id+referenceType+roleAObjectRef.key.id"))
public final class EPMReferenceLink extends _EPMReferenceLink {
    static final long serialVersionUID = 1;

    /**
     * Constant for resource file.
     */
    private static final String RESOURCE = "wt.epm.util.EPMResource";

    /**
     * Externalization version UID of the R7.0 format.
     */
    public static final long R70_EXTERNALIZATION_VERSION_UID = 5963965028659822496L;

    /**
     * Compare the version ID that is read from the ObjectInput with variable.
     * Read older format only for backward compatibility.
     * @param input - ObjectInput variable
     * @param version - The version ID
     * @param skipNested - If true, the nested version following the superclass data is not read.
     * @param strict - If true, a version other than the R7.0 one raises an InvalidClassException.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    boolean readOldVersion(ObjectInput input, long version,
    		boolean skipNested, boolean strict) throws IOException, ClassNotFoundException {
    	boolean result = true;
    	// An R7.0 stream must be read in exactly the order it was written. Obsolete values are
    	// read and thrown away only to keep the stream aligned. Fields the R7.0 format lacks
    	// (hasIBAValues, referenceType, typeDefinitionReference) keep their default values.
    	if (version == R70_EXTERNALIZATION_VERSION_UID) {
    		// values of obsolete R7.0 fields are read and discarded
    		String obsolete;
    		this.asStoredChildName = (java.lang.String) input.readObject();
            obsolete = (String) input.readObject();
            this.depType = input.readInt();
            obsolete = (String) input.readObject();
            input.readObject();
            obsolete = (String) input.readObject();
            this.required = input.readBoolean();
            this.theAttributeContainer = (AttributeContainer) input.readObject();
            this.uniqueLinkID = input.readLong();
            this.uniqueNDId = (java.lang.String) input.readObject();

    	} else {
                     // When strict is set, any version other than R7.0 is rejected here. The
                     // message reports the current version constant for comparison.
                     if ( strict )
                         throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + 1033375453219788529L);
                    // The superclass reader is always called with skipNested and strict both
                    // false, whatever this method was given.
                    result = super_readVersion_EPMReferenceLink(this, input, version, false, false);

                    // A nested version long follows the superclass data only when the stream
                    // version is not the current one. It is read and passed on with strict set to
                    // true. That read's result is ignored; the superclass result is returned.
                    if (result && !skipNested && version != 1033375453219788529L)
                         readVersion(this, input, input.readLong(), false, true);
    	}

    	return result;
    }

    /**
     * Creates a new EPMReferenceLink between an EPMDocument {@code rrby} and an EPMDependencyMaster <code>ref</code>.
     * @param rrby the EPM referenced by to create the link for.
     * @param ref the reference master to create the link for.
     * @return a new EPMReferenceLink.
     * @exception WTException if the reference is neither an EPMDocumentMaster nor a WTDocumentMaster.
     */
    public static EPMReferenceLink newEPMReferenceLink(EPMDocument rrby,
            final EPMDependencyMaster ref) throws WTException {
        EPMReferenceLink theEPMReferenceLink = new EPMReferenceLink();

        theEPMReferenceLink.initialize (rrby, ref);
        return theEPMReferenceLink;
    }

    /**
     * Create a new EPMReferenceLink with
     * all the associated attributes.
     * @param rrby the EPM referenced by to create the reference link for.
     * @param ref the reference used by the EPM object.
     * @param asStoredChildName the name of association defined in the NativeData structure
     * @param depType flag of reference for an existing document in the repository
     * @exception WTException - If the reference is neither an EPMDocumentMaster nor a WTDocumentMaster.
     * @return A new EPMReferenceLink object.
     */
    public static EPMReferenceLink newEPMReferenceLink(EPMDocument rrby, EPMDependencyMaster ref,
        String asStoredChildName, int depType) throws WTException {
        EPMReferenceLink theEPMReferenceLink = new EPMReferenceLink();

        theEPMReferenceLink.initialize(rrby, ref, asStoredChildName, depType);

        return theEPMReferenceLink;
    }

     /**
     * Initialize an EPMReferenceLink with
     * all the associated attributes.
     * @param rrby the EPM referenced by to create the reference link for.
     * @param ref the reference used by the EPM object.
     * @param asStoredChildName the name of association defined in the NativeData structure
     * @param depType flag of reference for an existing document in the repository
     * @exception WTException - If the reference is neither an EPMDocumentMaster nor a WTDocumentMaster.
     */
    protected void initialize(EPMDocument rrby, EPMDependencyMaster ref,
        String asStoredChildName, int depType) throws WTException {

        // check references
        if (ref instanceof EPMDocumentMaster || ref instanceof WTDocumentMaster) {
            // Only EPMDocumentMaster and WTDocumentMaster references are accepted. A null ref
            // fails both instanceof tests and takes the error branch, so no state is set before
            // the exception.
            super.initialize(rrby, ref);
            this.asStoredChildName = asStoredChildName;
            this.depType = depType;
            // A new link starts with no IBA values. This overload leaves referenceType unset and
            // fires no constructor event.
            this.hasIBAValues = false;
        }
        else {
            // The message parameters are, in order: the referenced-by identity, the reference
            // identity and the reference's display type. They fill resource key "70".
            Object[] errorParams = {IdentityFactory.getDisplayIdentity(rrby),
                                    IdentityFactory.getDisplayIdentity(ref),
                                    IdentityFactory.getDisplayType(ref)};
           throw new WTException(RESOURCE, "70", errorParams);
        }
    }
         /**
     * Creates a new EPMReferenceLink between an EPMDocument {@code rrby} and an EPMDocumentMaster <code>ref</code>.
     * @param rrby the EPM referenced by to create the link for.
     * @param ref the reference master to create the link for.
     * @exception WTException if the link cannot be initialized.
     */
    public static EPMReferenceLink newEPMReferenceLink(EPMDocument rrby,
            final EPMDocumentMaster ref) throws WTException {
        EPMReferenceLink theEPMReferenceLink = new EPMReferenceLink();

        // This overload passes a null as-stored name, a depType of -1 and a null reference type.
        String asStoredChildName = null;
        int depType = -1;

        EPMReferenceType referenceType = null;

        theEPMReferenceLink.initialize (rrby, ref, asStoredChildName, depType, referenceType);
        return theEPMReferenceLink;
    }

    /**
     * Create a new EPMReferenceLink with the reference type and
     * all the associated attributes.
     * @param rrby the EPM referenced by to create the reference link for.
     * @param ref the reference used by the EPM object.
     * @param asStoredChildName the name of association defined in the NativeData structure
     * @param depType flag of reference for an existing document in the repository
     * @param referenceType - the reference type defined in
     *                        <b>EPMReferenceType</b>
     * @exception WTException - If the link cannot be initialized.
     * @return A new EPMReferenceLink object.
     */
    public static EPMReferenceLink newEPMReferenceLink(EPMDocument rrby, EPMDocumentMaster ref,
        String asStoredChildName, int depType, EPMReferenceType referenceType) throws WTException {
        EPMReferenceLink theEPMReferenceLink = new EPMReferenceLink();

        theEPMReferenceLink.initialize(rrby, ref, asStoredChildName, depType, referenceType);

        return theEPMReferenceLink;
    }

     /**
     * Initialize an EPMReferenceLink with the reference type and
     * all the associated attributes.
     * @param rrby the EPM referenced by to create the reference link for.
     * @param ref the reference used by the EPM object.
     * @param asStoredChildName the name of association defined in the NativeData structure
     * @param depType flag of reference for an existing document in the repository
     * @param referenceType - the reference type defined in
     *                        <b>EPMReferenceType</b>
     * @exception WTException - If the link cannot be initialized.
     */
    protected void initialize(EPMDocument rrby, EPMDocumentMaster ref,
        String asStoredChildName, int depType, EPMReferenceType referenceType) throws WTException {

            // No class check is needed here, because the parameter type already limits ref to
            // EPMDocumentMaster.
            super.initialize(rrby, ref);
            this.asStoredChildName = asStoredChildName;
            this.depType = depType;
            this.hasIBAValues = false;
            this.referenceType = referenceType;

            // The constructor event is fired only after every field is assigned, so listeners see
            // the complete link.
            EPMContextHelper.fireConstructor(this);
    }

    /**
     * Sets the as-stored name of the reference assembly.
     * @param asStoredChildName as-stored name of the reference assembly.
     * @throws wt.util.WTPropertyVetoException
     */
    public void setAsStoredChildName(String asStoredChildName)
                                      throws WTPropertyVetoException {
        // Listeners are told before validation and assignment. Either a veto or a failed
        // validation leaves the current value unchanged.
        EPMContextHelper.fireVetoableChange(this, "asStoredChildName", this.asStoredChildName, asStoredChildName);

        // validate
        asStoredChildNameValidate(asStoredChildName);

        this.asStoredChildName = asStoredChildName;
    }

    /**
     * set dependencies type number
     *
     * @exception wt.util.WTPropertyVetoException
     */
    public void setDepType(int depType)
               throws WTPropertyVetoException {
        // A veto leaves the current depType unchanged.
        EPMContextHelper.fireVetoableChange(this, "depType", this.depType, depType);
        this.depType = depType;
    }

    /**
     * Sets the required attribute
     */
    public void setRequired(boolean required) throws WTPropertyVetoException {

        // A veto leaves the current required flag unchanged.
        EPMContextHelper.fireVetoableChange(this, "required", this.required, required);
        this.required = required;
    }

     /**
     * Retrieve the owner application type of the EPMDocument that owns this
     * link. Returns null when there is no owning EPMDocument.
     * @return The owner application type of the EPMDocument that owns this
     * link.
     */
    public EPMApplicationType getOwnerApplication()
    {
        // A link with no role A object ends in a NullPointerException here, which is turned into a
        // null result.
        try {
            EPMDocument ownerDoc = (EPMDocument) this.getRoleAObject();
            return ownerDoc.getOwnerApplication();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Get the authoring application type of the EPMDocument that owns this link.
     * Returns null when there is no owning EPMDocument.
     * @return EPM  Authoring application type .
     */
    public EPMAuthoringAppType getAuthoringApplication()
    {
        // Same as getOwnerApplication: with no owning document the result is null.
        try {
            EPMDocument ownerDoc = (EPMDocument) this.getRoleAObject();
            return ownerDoc.getAuthoringApplication();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Check the attributes of an EPMReferenceLink
     * @exception wt.fc.InvalidAttributeException
     */
    public void checkAttributes() throws InvalidAttributeException {
        super.checkAttributes();
    }

    /**
     * Returns TypeDefinitionInfo; always null for this link.
     * @return null
     */
    public TypeDefinitionInfo getTypeDefinitionInfo() {
        return null;
    }
    /**
     * Get Typebased Attributes; always null for this link.
     * @return null
     */
    public Object getValue() {
        return null;
    }

    /**
     * Set the attribute value; has no effect.
     * @param attName - attribute name
     * @param attValue - attribute value
     */
    public void setValue(String attName, String attValue) {
    }

    /**
     * Get FlexTypeIdPath; always null for this link.
     * @return null
     */
    public String getFlexTypeIdPath() {
        return null;
    }

    // Reads the current format. Superclass fields come first unless strict is set. The field order
    // below must match the writer exactly, or every later read is misaligned.
    boolean readVersion1033375453219788529L(final ObjectInput input, long version, boolean strict) throws IOException, ClassNotFoundException {
        if (!strict)
            super_readExternal_EPMReferenceLink(input);
        this.asStoredChildName = (java.lang.String) input.readObject();
        this.depType = input.readInt();
        this.hasIBAValues = input.readBoolean();
        String referenceTypeValue = (java.lang.String) input.readObject();
        try {
            // The stored reference type is first resolved as a general enumerated type. If
            // EnumeratedTypeUtil rejects the value, it is looked up directly as an
            // EPMReferenceType instead.
            this.referenceType = ( EPMReferenceType ) EnumeratedTypeUtil.toEnumeratedType(referenceTypeValue);
        }
        catch (WTInvalidParameterException e) {
            this.referenceType = EPMReferenceType.toEPMReferenceType(referenceTypeValue);
        }
        this.required = input.readBoolean();
        this.typeDefinitionReference = (TypeDefinitionReference) input.readObject();
        this.uniqueLinkID = input.readLong();
        this.uniqueNDId = (java.lang.String) input.readObject();
        // the attribute container is not part of PDS streams
        if (!(input instanceof PDSObjectInput))
            this.theAttributeContainer = (AttributeContainer) input.readObject();
        return true;
    }

    protected void initialize( EPMDocument rrby, EPMDependencyMaster ref )
            throws WTException {
        // Delegates with the same defaults (null name, -1 depType), so the two-argument form also
        // goes through the reference class check.
        initialize( rrby, ref, null, -1);
    }
    public void setReferences(EPMDependencyMaster ref) throws WTPropertyVetoException {
        // check references
        if (ref instanceof EPMDocumentMaster || ref instanceof WTDocumentMaster) {
            // The same rule as initialize applies: only the two master types are accepted, and a
            // null ref is rejected.
            setRoleBObject(ref);
        }
             else {
                      Object[] errorParams = { IdentityFactory.getDisplayIdentity(getReferencedBy()), IdentityFactory.getDisplayIdentity(ref), IdentityFactory.getDisplayType(ref) };
                      // The veto event carries the current references as the old value and the
                      // rejected ref as the new one.
                      throw new WTPropertyVetoException(RESOURCE, "70", errorParams, new PropertyChangeEvent(this, "references", getReferences(), ref));
        }
    }

}
