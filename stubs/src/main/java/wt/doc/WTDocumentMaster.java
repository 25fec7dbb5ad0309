// Stand-in for the platform's master of a (non-CAD) document: its number and name.
package wt.doc;

import wt.enterprise.Master;
import wt.epm.interfaces.EPMDependencyMaster;

/**
 * setNumber and setName here only assign the field, with no veto check. The platform changes a
 * master's number and name through its identity service.
 */
public class WTDocumentMaster extends Master implements DocumentMaster, EPMDependencyMaster, wt.inf.container.WTContained {

    private static final long serialVersionUID = 1L;

    private wt.inf.container.WTContainerRef containerReference;

    public wt.inf.container.WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainerReference(wt.inf.container.WTContainerRef containerReference) {
        this.containerReference = containerReference;
    }

    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
