// Stand-in for the platform's column of a family table (a parameter or feature by name).
package wt.epm.familytable;

import wt.fc.WTObject;

public class EPMFamilyTableColumn extends WTObject implements EPMFamilyTableAttribute {

    private static final long serialVersionUID = 1L;

    private String name;
    /** The kind of column, as a number (8: a component column). */
    private int columnType;
    private wt.fc.ObjectReference familyTableReference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public wt.fc.ObjectReference getFamilyTableReference() {
        return familyTableReference;
    }

    public void setFamilyTable(EPMFamilyTable familyTable) throws wt.util.WTException {
        familyTableReference = wt.fc.ObjectReference.newObjectReference(familyTable);
    }
}
