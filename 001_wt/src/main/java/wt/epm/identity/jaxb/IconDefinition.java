/*
 * Maps one IconDefinition XML element onto fields that JAXB fills directly, in the element order
 * fixed by propOrder; the getters only read those fields back.
 */
package wt.epm.identity.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One icon definition: the authoring application and criteria it applies to, the icon and the
 * tooltip.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "authAppType", "selectionCriteria", "icon", "iconTooltip", "useUserDefinedSoftTypeIcon" })
@XmlRootElement(name = "IconDefinition", namespace = "http://www.ptc.com")
public class IconDefinition {

    // Each field stays null when its element is missing from the XML, because nothing else assigns
    // these fields.
    @XmlElement(name = "AuthAppType", namespace = "http://www.ptc.com")
    protected String authAppType;
    @XmlElement(name = "SelectionCriteria", namespace = "http://www.ptc.com")
    protected SelectionCriteria selectionCriteria;
    @XmlElement(name = "Icon", namespace = "http://www.ptc.com")
    protected String icon;
    @XmlElement(name = "IconTooltip", namespace = "http://www.ptc.com")
    protected IconTooltip iconTooltip;
    // Stays null when the element is absent, so callers must check it before unboxing.
    @XmlElement(name = "UseUserDefinedSoftTypeIcon", namespace = "http://www.ptc.com", defaultValue = "false")
    protected Boolean useUserDefinedSoftTypeIcon;

    public String getAuthAppType() {
        return authAppType;
    }

    public SelectionCriteria getSelectionCriteria() {
        return selectionCriteria;
    }

    public String getIcon() {
        return icon;
    }

    public IconTooltip getIconTooltip() {
        return iconTooltip;
    }

    // Returns the Boolean as it was read, so null and false are different results.
    public Boolean isUseUserDefinedSoftTypeIcon() {
        return useUserDefinedSoftTypeIcon;
    }
}
