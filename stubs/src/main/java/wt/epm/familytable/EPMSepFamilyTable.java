// Stand-in for the platform's separate family table: a revision-controlled object the family's documents are contained in.
package wt.epm.familytable;

import wt.enterprise.RevisionControlled;

public class EPMSepFamilyTable extends RevisionControlled implements EPMFamilyTable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The master of the family table's iterations. */
    public wt.vc.Mastered getFamilyTableMaster() {
        return getMaster();
    }
}
