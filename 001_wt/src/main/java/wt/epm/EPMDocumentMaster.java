package wt.epm;

import wt.doc.DocumentMaster;
import wt.enterprise.Master;
import wt.epm.interfaces.EPMDependencyMaster;
import wt.fc.IdentificationObject;
import wt.fc.Identified;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.type.TypeDefinitionReference;
import wt.org.WTPrincipalReference;
import wt.type.Typed;
import wt.util.WTPropertyVetoException;

/**
 * The master of a CAD document: what all its versions and iterations share. The number, the
 * name and the CAD name (the file name in the authoring application) identify the document;
 * the document type, the authoring and the owner application do not change between versions.
 */
public class EPMDocumentMaster extends Master implements WTContained, Typed, EPMObject, EPMDependencyMaster, DocumentMaster, Identified, wt.build.BuildSourceMaster, wt.iba.value.IBAHolder {
    static final long serialVersionUID = 1;

    private String number;
    private String name;
    private String CADName;
    private EPMDocumentType docType;
    private EPMDocSubType docSubType;
    private EPMAuthoringAppType authoringApplication;
    private EPMApplicationType ownerApplication;
    private WTContainerRef containerReference;
    private TypeDefinitionReference typeDefinitionReference;
    private AttributeContainer attributeContainer;
    private WTPrincipalReference organizationReference;

    /**
     * A new, unsaved master.
     * @param number the document number
     * @param name the document name
     * @param CADName the file name in the authoring application
     */
    public static EPMDocumentMaster newEPMDocumentMaster(String number, String name, String CADName) {
        EPMDocumentMaster master = new EPMDocumentMaster();
        master.number = number;
        master.name = name;
        master.CADName = CADName;
        return master;
    }

    public String getNumber() { return number; }

    public void setNumber(String number) throws WTPropertyVetoException { this.number = number; }

    public String getName() { return name; }

    public void setName(String name) throws WTPropertyVetoException { this.name = name; }

    public String getCADName() { return CADName; }

    public void setCADName(String CADName) throws WTPropertyVetoException { this.CADName = CADName; }

    public EPMDocumentType getDocType() { return docType; }

    public void setDocType(EPMDocumentType docType) throws WTPropertyVetoException { this.docType = docType; }

    public EPMDocSubType getDocSubType() { return docSubType; }

    public void setDocSubType(EPMDocSubType docSubType) throws WTPropertyVetoException { this.docSubType = docSubType; }

    public EPMAuthoringAppType getAuthoringApplication() { return authoringApplication; }

    public void setAuthoringApplication(EPMAuthoringAppType authoringApplication) throws WTPropertyVetoException {
        this.authoringApplication = authoringApplication;
    }

    public EPMApplicationType getOwnerApplication() { return ownerApplication; }

    public void setOwnerApplication(EPMApplicationType ownerApplication) throws WTPropertyVetoException {
        this.ownerApplication = ownerApplication;
    }

    public WTContainerRef getContainerReference() { return containerReference; }

    public void setContainerReference(WTContainerRef containerReference) { this.containerReference = containerReference; }

    public TypeDefinitionReference getTypeDefinitionReference() { return typeDefinitionReference; }

    public void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) {
        this.typeDefinitionReference = typeDefinitionReference;
    }

    public AttributeContainer getAttributeContainer() { return attributeContainer; }

    public void setAttributeContainer(AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

    /** The organization that owns the document, or null. */
    public void setOrganizationReference(WTPrincipalReference organizationReference) {
        this.organizationReference = organizationReference;
    }

    public String getOrganizationName() {
        return organizationReference == null ? null : organizationReference.getName();
    }

    /** The identity (number, name, CAD name) to change through the identity service. */
    public IdentificationObject getIdentificationObject() throws wt.util.WTException {
        return EPMDocumentMasterIdentity.newEPMDocumentMasterIdentity(this);
    }

    /** The number, the name and the CAD name, e.g. "0042 - Bolt (bolt.prt)". */
    public String getIdentity() {
        return number + " - " + name + " (" + CADName + ")";
    }
}
