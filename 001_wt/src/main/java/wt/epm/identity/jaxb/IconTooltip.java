/*
 * Maps an IconTooltip XML element to a fixed tooltip text and a flag that selects the document sub
 * type instead, read in that element order.
 */
package wt.epm.identity.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The tooltip of an icon definition: a fixed text, or the display of the document sub type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tooltip", "docSubTypeAsTooltip" })
@XmlRootElement(name = "IconTooltip", namespace = "http://www.ptc.com")
public class IconTooltip {

    @XmlElement(name = "Tooltip", namespace = "http://www.ptc.com")
    protected String tooltip;
    @XmlElement(name = "DocSubTypeAsTooltip", namespace = "http://www.ptc.com")
    protected Boolean docSubTypeAsTooltip;

    public String getTooltip() {
        return tooltip;
    }

    // Null when the element is absent; unboxing it directly would throw a NullPointerException.
    public Boolean isDocSubTypeAsTooltip() {
        return docSubTypeAsTooltip;
    }
}
