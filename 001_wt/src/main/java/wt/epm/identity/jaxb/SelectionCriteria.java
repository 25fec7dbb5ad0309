package wt.epm.identity.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Title: SelectionCriteria.java</p>
 * <p>Description: JAXB selection criteria for the EPMIcons model.</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "docType", 
    "docSubType", 
    "familyTableStatus", 
    "master", 
    "ghost", 
    "derived", 
    "_package", 
    "defaultIcon"
})
@XmlRootElement(name = "SelectionCriteria", namespace = "http://www.ptc.com")
public class SelectionCriteria {

    // With FIELD access, JAXB binds these fields directly and the accessors below play no part in
    // binding. propOrder names these Java fields, including "_package", and fixes the element
    // order from DocType to DefaultIcon. Renaming a field therefore requires the same change in
    // propOrder.
    @XmlElement(name = "DocType", namespace = "http://www.ptc.com")
    protected String docType;
    @XmlElement(name = "DocSubType", namespace = "http://www.ptc.com")
    protected String docSubType;
    // The enum is written and read as an XML string, through the constants of
    // FamilyTableStatusEnumType.
    @XmlElement(name = "FamilyTableStatus", namespace = "http://www.ptc.com")
    @XmlSchemaType(name = "string")
    protected FamilyTableStatusEnumType familyTableStatus;
    // Boolean wrappers keep an absent element, held as null, apart from an explicit false.
    @XmlElement(name = "Master", namespace = "http://www.ptc.com")
    protected Boolean master;
    @XmlElement(name = "Ghost", namespace = "http://www.ptc.com")
    protected Boolean ghost;
    @XmlElement(name = "Derived", namespace = "http://www.ptc.com")
    protected Boolean derived;
    // The field is named _package because package is a Java keyword; the element name stays
    // Package.
    @XmlElement(name = "Package", namespace = "http://www.ptc.com")
    protected Boolean _package;
    @XmlElement(name = "DefaultIcon", namespace = "http://www.ptc.com")
    protected Boolean defaultIcon;

    /**
     * Gets the value of the docType property.
     *
     * @return String
     */
    public String getDocType() {
        return docType;
    }

    /**
     * Sets the value of the docType property.
     * 
     * @param value String
     */
    public void setDocType(String value) {
        this.docType = value;
    }

    /**
     * Gets the value of the docSubType property.
     *
     * @return String
     */
    public String getDocSubType() {
        return docSubType;
    }

    /**
     * Sets the value of the docSubType property.
     * 
     * @param value String
     */
    public void setDocSubType(String value) {
        this.docSubType = value;
    }

    /**
     * Gets the value of the familyTableStatus property.
     *
     * @return FamilyTableStatusEnumType
     */
    public FamilyTableStatusEnumType getFamilyTableStatus() {
        return familyTableStatus;
    }

    /**
     * Sets the value of the familyTableStatus property.
     * 
     * @param value FamilyTableStatusEnumType accepted values are defined in FamilyTableStatusEnumType
     */
    public void setFamilyTableStatus(FamilyTableStatusEnumType value) {
        this.familyTableStatus = value;
    }

    /**
     * Gets the value of the master property.
     *
     * @return Boolean
     */
    public Boolean isMaster() {
        // This returns null when the element was absent, so unboxing the result without a check
        // throws NullPointerException. The same holds for the other Boolean getters.
        return master;
    }

    /**
     * Sets the value of the master property.
     * 
     * @param value Boolean true to set the master property
     */
    public void setMaster(Boolean value) {
        this.master = value;
    }

    /**
     * Gets the value of the ghost property.
     *
     * @return Boolean
     */
    public Boolean isGhost() {
        return ghost;
    }

    /**
     * Sets the value of the ghost property.
     * 
     * @param value Boolean true to set the ghost property
     */
    public void setGhost(Boolean value) {
        this.ghost = value;
    }

    /**
     * Gets the value of the derived property.
     *
     * @return Boolean
     */
    public Boolean isDerived() {
        return derived;
    }

    /**
     * Sets the value of the derived property.
     * 
     * @param value Boolean true to set the derived property
     */
    public void setDerived(Boolean value) {
        this.derived = value;
    }

    /**
     * Gets the value of the package property.
     *
     * @return Boolean
     */
    public Boolean isPackage() {
        return _package;
    }

    /**
     * Sets the value of the package property.
     * 
     * @param value Boolean true to set the package property
     */
    public void setPackage(Boolean value) {
        this._package = value;
    }

    /**
     * Gets the value of the defaultIcon property.
     *
     * @return Boolean
     */
    public Boolean isDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Sets the value of the defaultIcon property.
     * 
     * @param value Boolean true to set the defaultIcon property
     */
    public void setDefaultIcon(Boolean value) {
        this.defaultIcon = value;
    }
}
