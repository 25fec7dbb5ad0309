/*
 * Holds the icon definitions read from an EPMIconConfiguration XML element in the ptc.com
 * namespace, keeping them in document order.
 */
package wt.epm.identity.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the EPMIcons model: the icon definitions, in the order they are tried.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "iconDefinition" })
@XmlRootElement(name = "EPMIconConfiguration", namespace = "http://www.ptc.com")
public class EPMIconConfiguration {

    @XmlElement(name = "IconDefinition", namespace = "http://www.ptc.com")
    protected List<IconDefinition> iconDefinition;

    // Creates the list on the first call, so it never returns null; the field itself is returned,
    // so changes made through it change this object.
    public List<IconDefinition> getIconDefinition() {
        if (iconDefinition == null) {
            iconDefinition = new ArrayList<IconDefinition>();
        }
        return iconDefinition;
    }
}
