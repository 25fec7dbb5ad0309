package wt.epm.identity.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * <p>Title: ObjectFactory.java</p>
 * <p>Description: JAXB global factory for the EPMIcons model.</p>
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * the following are all we need in order to create the QNames
     */
    private static final QName _Derived_QNAME                 = new QName("http://www.ptc.com", "Derived");
    private static final QName _Tooltip_QNAME                 = new QName("http://www.ptc.com", "Tooltip");
    private static final QName _DefaultIcon_QNAME             = new QName("http://www.ptc.com", "DefaultIcon");
    private static final QName _FamilyTableStatus_QNAME       = new QName("http://www.ptc.com", "FamilyTableStatus");
    private static final QName _AuthAppType_QNAME             = new QName("http://www.ptc.com", "AuthAppType");
    private static final QName _UseUserDefinedSoftTypeIcon_QNAME 
                                                              = new QName("http://www.ptc.com", "UseUserDefinedSoftTypeIcon");
    private static final QName _Ghost_QNAME                   = new QName("http://www.ptc.com", "Ghost");
    private static final QName _Master_QNAME                  = new QName("http://www.ptc.com", "Master");
    private static final QName _DocType_QNAME                 = new QName("http://www.ptc.com", "DocType");
    private static final QName _DocSubType_QNAME              = new QName("http://www.ptc.com", "DocSubType");
    private static final QName _DocSubTypeAsTooltip_QNAME     = new QName("http://www.ptc.com", "DocSubTypeAsTooltip");
    private static final QName _Package_QNAME                 = new QName("http://www.ptc.com", "Package");
    private static final QName _Icon_QNAME                    = new QName("http://www.ptc.com", "Icon");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link EPMIconConfiguration }
     * 
     */
    public EPMIconConfiguration createEPMIconConfiguration() {
        // JAXB finds this class through @XmlRegistry and builds model objects through these
        // no-argument methods. A type added to the model needs a create method here.
        return new EPMIconConfiguration();
    }

    /**
     * Create an instance of {@link IconDefinition }
     * 
     */
    public IconDefinition createIconDefinition() {
        return new IconDefinition();
    }

    /**
     * Create an instance of {@link SelectionCriteria }
     * 
     */
    public SelectionCriteria createSelectionCriteria() {
        // This returns the JAXB SelectionCriteria of this package, not
        // IconManager.SelectionCriteria; the two classes are separate and are not converted here.
        return new SelectionCriteria();
    }

    /**
     * Create an instance of {@link IconTooltip }
     * 
     */
    public IconTooltip createIconTooltip() {
        return new IconTooltip();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Derived")
    public JAXBElement<Boolean> createDerived(Boolean value) {
        // A null scope makes this a global element that is not tied to any enclosing type. Every
        // create method below follows the same pattern.
        return new JAXBElement<Boolean>(_Derived_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value String object
     * @return instance of JAXBElement of type String
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Tooltip")
    public JAXBElement<String> createTooltip(String value) {
        return new JAXBElement<String>(_Tooltip_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "DefaultIcon")
    public JAXBElement<Boolean> createDefaultIcon(Boolean value) {
        return new JAXBElement<Boolean>(_DefaultIcon_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FamilyTableStatusEnumType }{@code >}}
     * 
     * @param value FamilyTableStatusEnumType
     * @return instance of JAXBElement of type FamilyTableStatusEnumType
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "FamilyTableStatus")
    public JAXBElement<FamilyTableStatusEnumType> createFamilyTableStatus(FamilyTableStatusEnumType value) {
        // The element carries the enum itself; the field in SelectionCriteria maps it to an XML
        // string through @XmlSchemaType.
        return new JAXBElement<FamilyTableStatusEnumType>(_FamilyTableStatus_QNAME, FamilyTableStatusEnumType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value String object
     * @return instance of JAXBElement of type String
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "AuthAppType")
    public JAXBElement<String> createAuthAppType(String value) {
        return new JAXBElement<String>(_AuthAppType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "UseUserDefinedSoftTypeIcon", defaultValue = "false")
    public JAXBElement<Boolean> createUseUserDefinedSoftTypeIcon(Boolean value) {
        // The QName, the declared type and the annotation name must stay aligned. A change to only
        // one of them makes JAXB reject or skip this element.
        return new JAXBElement<Boolean>(_UseUserDefinedSoftTypeIcon_QNAME,
                                        Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Ghost")
    public JAXBElement<Boolean> createGhost(Boolean value) {
        return new JAXBElement<Boolean>(_Ghost_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Master")
    public JAXBElement<Boolean> createMaster(Boolean value) {
        return new JAXBElement<Boolean>(_Master_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value String object
     * @return instance of JAXBElement of type String
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "DocType")
    public JAXBElement<String> createDocType(String value) {
        return new JAXBElement<String>(_DocType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value String object
     * @return instance of JAXBElement of type String
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "DocSubType")
    public JAXBElement<String> createDocSubType(String value) {
        return new JAXBElement<String>(_DocSubType_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "DocSubTypeAsTooltip")
    public JAXBElement<Boolean> createDocSubTypeAsTooltip(Boolean value) {
        return new JAXBElement<Boolean>(_DocSubTypeAsTooltip_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Boolean }{@code >}}
     * 
     * @param value Boolean object
     * @return instance of JAXBElement of type Boolean
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Package")
    public JAXBElement<Boolean> createPackage(Boolean value) {
        return new JAXBElement<Boolean>(_Package_QNAME, Boolean.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value String object
     * @return instance of JAXBElement of type String
     */
    @XmlElementDecl(namespace = "http://www.ptc.com", name = "Icon")
    public JAXBElement<String> createIcon(String value) {
        return new JAXBElement<String>(_Icon_QNAME, String.class, null, value);
    }

}
