// Stand-in for the platform's cell of a family table row: a column's value for one member (the row hangs on its contained-in link).
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.util.WTException;

public class EPMFamilyTableCell extends WTObject {

    private static final long serialVersionUID = 1L;

    private boolean inherited;
    private boolean definedHere;
    private EPMFamilyTableAttribute column;
    private ObjectReference containedInReference;

    /** A cell of the column in the row of the contained-in link. */
    public static EPMFamilyTableCell newEPMFamilyTableCell(boolean inherited, boolean definedHere, EPMFamilyTableAttribute column,
            Persistable containedIn) throws WTException {
        return init(new EPMFamilyTableCell(), inherited, definedHere, column, containedIn);
    }

    static <C extends EPMFamilyTableCell> C init(C cell, boolean inherited, boolean definedHere, EPMFamilyTableAttribute column,
            Persistable containedIn) throws WTException {
        EPMFamilyTableCell c = cell;
        c.inherited = inherited;
        c.definedHere = definedHere;
        c.column = column;
        c.containedInReference = ObjectReference.newObjectReference(containedIn);
        return cell;
    }

    /** Whether the value comes from the generic. */
    public boolean isInherited() {
        return inherited;
    }

    public void setInherited(boolean inherited) {
        this.inherited = inherited;
    }

    /** Whether the value is set in this table (not in a nested one). */
    public boolean isDefinedHere() {
        return definedHere;
    }

    public EPMFamilyTableAttribute getColumn() {
        return column;
    }

    /** The contained-in link of the cell's row. */
    public ObjectReference getContainerReference() {
        return containedInReference;
    }

    public ObjectReference getColumnReference() throws WTException {
        return column == null ? null : ObjectReference.newObjectReference(column);
    }
}
