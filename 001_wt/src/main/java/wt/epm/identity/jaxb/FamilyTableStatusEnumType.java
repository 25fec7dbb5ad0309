package wt.epm.identity.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The family table status an icon definition selects on; the XML values are the status names
 * IconManager puts in its selection criteria.
 */
@XmlType(name = "FamilyTableStatusEnumType", namespace = "http://www.ptc.com")
@XmlEnum
public enum FamilyTableStatusEnumType {

    @XmlEnumValue("isTopGeneric")
    IS_TOP_GENERIC("isTopGeneric"),
    @XmlEnumValue("isGeneric")
    IS_GENERIC("isGeneric"),
    @XmlEnumValue("isInstance")
    IS_INSTANCE("isInstance");

    private final String value;

    FamilyTableStatusEnumType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
