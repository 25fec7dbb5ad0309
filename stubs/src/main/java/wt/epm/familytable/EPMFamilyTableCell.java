// Stand-in for the platform's cell of a family table row: a column's value for one member (the row hangs on its contained-in link).
package wt.epm.familytable;

public class EPMFamilyTableCell extends wt.fc.WTObject {
}
