// Stand-in for the platform's master of a separate family table.
package wt.epm.familytable;

import wt.enterprise.Master;

public class EPMSepFamilyTableMaster extends Master implements EPMFamilyTableMaster {

    private static final long serialVersionUID = 1L;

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
