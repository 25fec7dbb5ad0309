package wt.epm;

import java.util.Vector;

import wt.content.ContentHolder;
import wt.content.HttpContentOperation;
import wt.enterprise.RevisionControlled;
import wt.fc.ObjectReference;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.option.ChoiceMappable;
import wt.type.TypeDefinitionReference;
import wt.type.Typed;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A CAD document: a versioned, workable iteration of an EPMDocumentMaster, kept in a container
 * and typed. Its number, name, CAD name, document type and applications are those of its master;
 * each iteration has its own family-table role (generic, instance), its place-holder and
 * derived flags, its units and occurrence limits, its root model item and the as-stored
 * configuration it was checked in with.
 */
public class EPMDocument extends RevisionControlled implements EPMObject, WTContained, Typed, ContentHolder, ChoiceMappable, wt.build.BuildSource, wt.iba.value.IBAHolder, wt.vc.baseline.Baselineable, wt.folder.FolderEntry, wt.eff.EffManagedVersion, wt.change2.Changeable2, wt.change2.SupportingMaterial, wt.epm.interfaces.Trackable {
    static final long serialVersionUID = 1;

    private WTContainerRef containerReference;
    private TypeDefinitionReference typeDefinitionReference;
    private AttributeContainer attributeContainer;
    private boolean derived;
    private boolean placeHolder;
    private boolean verified;
    private boolean missingDependents;
    /** 0: not in a family table; otherwise the document's role in its family table. */
    private int familyTableStatus;
    private boolean generic;
    private boolean instance;
    private boolean topGeneric;
    private Double lengthScale;
    private EPMBoxExtents boxExtents;
    private Integer minimumRequired;
    private Integer maximumAllowed;
    private ObjectReference rootItemReference;
    private ObjectReference asStoredConfigReference;
    private ObjectReference authoringAppVersionReference;
    /** The cabinet and folder the document is kept in. */
    private wt.folder.FolderingInfo folderingInfo;
    /** The content held while it is being uploaded or downloaded; not stored with the document. */
    private transient Vector contentVector;
    private transient boolean hasContents;
    private transient Vector httpVector;
    private transient HttpContentOperation operation;

    /**
     * The first iteration of a new document and its new master.
     * @param number the document number
     * @param name the document name
     * @param CADName the file name in the authoring application
     */
    public static EPMDocument newEPMDocument(String number, String name, String CADName) throws WTException, WTPropertyVetoException {
        EPMDocument doc = new EPMDocument();
        doc.setMaster(EPMDocumentMaster.newEPMDocumentMaster(number, name, CADName));
        return doc;
    }

    public EPMDocumentMaster getMaster() {
        return (EPMDocumentMaster) super.getMaster();
    }

    private EPMDocumentMaster master() {
        return getMaster();
    }

    public String getNumber() { return master() == null ? null : master().getNumber(); }

    /** Sets the number on the document's master. */
    public void setNumber(String number) throws WTPropertyVetoException { master().setNumber(number); }

    public String getName() { return master() == null ? null : master().getName(); }

    public String getCADName() { return master() == null ? null : master().getCADName(); }

    public EPMDocumentType getDocType() { return master() == null ? null : master().getDocType(); }

    public EPMDocSubType getDocSubType() { return master() == null ? null : master().getDocSubType(); }

    public EPMAuthoringAppType getAuthoringApplication() { return master() == null ? null : master().getAuthoringApplication(); }

    public EPMApplicationType getOwnerApplication() { return master() == null ? null : master().getOwnerApplication(); }

    /** The name of the organization that owns the document's master. */
    public String getOrganizationName() { return master() == null ? null : master().getOrganizationName(); }

    public wt.folder.FolderingInfo getFolderingInfo() { return folderingInfo; }

    public void setFolderingInfo(wt.folder.FolderingInfo folderingInfo) { this.folderingInfo = folderingInfo; }

    public WTContainerRef getContainerReference() { return containerReference; }

    public void setContainerReference(WTContainerRef containerReference) { this.containerReference = containerReference; }

    public TypeDefinitionReference getTypeDefinitionReference() { return typeDefinitionReference; }

    public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) {
        this.typeDefinitionReference = typeDefinitionReference;
    }

    public AttributeContainer getAttributeContainer() { return attributeContainer; }

    public void setAttributeContainer(AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

    /** True when the document was made from another (built or derived), not authored. */
    public boolean isDerived() { return derived; }

    public void setDerived(boolean derived) throws WTPropertyVetoException { this.derived = derived; }

    /** True for a place holder of a document whose content is not (yet) in the system. */
    public boolean isPlaceHolder() { return placeHolder; }

    public void setPlaceHolder(boolean placeHolder) throws WTPropertyVetoException { this.placeHolder = placeHolder; }

    public boolean isVerified() { return verified; }

    public void setVerified(boolean verified) throws WTPropertyVetoException { this.verified = verified; }

    /** A one-off version label, when the document carries one (queries test it for null). */
    private wt.vc.OneOffVersionInfo oneOffVersionInfo;

    public wt.vc.OneOffVersionInfo getOneOffVersionInfo() { return oneOffVersionInfo; }

    /** True when documents this one depends on were not checked in with it. */
    public boolean isMissingDependents() { return missingDependents; }

    public void setMissingDependents(boolean missingDependents) throws WTPropertyVetoException {
        this.missingDependents = missingDependents;
    }

    public int getFamilyTableStatus() { return familyTableStatus; }

    public void setFamilyTableStatus(int familyTableStatus) throws WTPropertyVetoException { this.familyTableStatus = familyTableStatus; }

    /** True for the generic of a family table. */
    public boolean isGeneric() { return generic; }

    public void setGeneric(boolean generic) throws WTPropertyVetoException { this.generic = generic; }

    /** True for an instance of a family table. */
    public boolean isInstance() { return instance; }

    public void setInstance(boolean instance) throws WTPropertyVetoException { this.instance = instance; }

    /** True for the top generic of nested family tables. */
    public boolean isTopGeneric() { return topGeneric; }

    public void setTopGeneric(boolean topGeneric) throws WTPropertyVetoException { this.topGeneric = topGeneric; }

    /** The length unit's scale of the CAD model, null when not given. */
    public Double getLengthScale() { return lengthScale; }

    public void setLengthScale(Double lengthScale) throws WTPropertyVetoException { this.lengthScale = lengthScale; }

    /** The box extents of the document's geometry, as the CAD application reported them. */
    public EPMBoxExtents getBoxExtents() { return boxExtents; }

    public void setBoxExtents(EPMBoxExtents boxExtents) throws WTPropertyVetoException { this.boxExtents = boxExtents; }

    public Integer getMinimumRequired() { return minimumRequired; }

    public void setMinimumRequired(Integer minimumRequired) throws WTPropertyVetoException { this.minimumRequired = minimumRequired; }

    public Integer getMaximumAllowed() { return maximumAllowed; }

    public void setMaximumAllowed(Integer maximumAllowed) throws WTPropertyVetoException { this.maximumAllowed = maximumAllowed; }

    /** The reference to the document's root model item, null when it has none. */
    public ObjectReference getRootItemReference() { return rootItemReference; }

    public wt.epm.modelitems.ModelItem getRootItem() { return rootItemReference == null ? null : (wt.epm.modelitems.ModelItem) rootItemReference.getObject(); }

    public void setRootItemReference(ObjectReference rootItemReference) throws WTPropertyVetoException {
        this.rootItemReference = rootItemReference;
    }

    /** The reference to the as-stored configuration the document was checked in with, or null. */
    public ObjectReference getAsStoredConfigReference() { return asStoredConfigReference; }

    public void setAsStoredConfigReference(ObjectReference asStoredConfigReference) throws WTPropertyVetoException {
        this.asStoredConfigReference = asStoredConfigReference;
    }

    /** The version of the authoring application that wrote the document, or null. */
    public EPMAuthoringAppVersion getAuthoringAppVersion() {
        return authoringAppVersionReference == null ? null : (EPMAuthoringAppVersion) authoringAppVersionReference.getObject();
    }

    public ObjectReference getAuthoringAppVersionReference() { return authoringAppVersionReference; }

    public void setAuthoringAppVersionReference(ObjectReference authoringAppVersionReference) throws WTPropertyVetoException {
        this.authoringAppVersionReference = authoringAppVersionReference;
    }

    public Vector getContentVector() { return contentVector; }

    public void setContentVector(Vector contentVector) throws WTPropertyVetoException { this.contentVector = contentVector; }

    public boolean isHasContents() { return hasContents; }

    public void setHasContents(boolean hasContents) throws WTPropertyVetoException { this.hasContents = hasContents; }

    public Vector getHttpVector() { return httpVector; }

    public void setHttpVector(Vector httpVector) throws WTPropertyVetoException { this.httpVector = httpVector; }

    public HttpContentOperation getOperation() { return operation; }

    public void setOperation(HttpContentOperation operation) throws WTPropertyVetoException { this.operation = operation; }

    /** The number, the name, the CAD name, the version and the iteration, e.g. "0042 - Bolt (bolt.prt) A.3". */
    public String getIdentity() {
        return (master() == null ? "" : master().getIdentity()) + " " + getVersionIdentifier() + "." + getIterationIdentifier();
    }
}
