// Stand-in for the platform's large XML text value stored with an object.
package wt.xml;

import java.io.Serializable;

public class XMLLob implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String xml;

    public XMLLob(String xml) {
        this.xml = xml;
    }

    public String toString() {
        return xml;
    }
}
