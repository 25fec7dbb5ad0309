// Stand-in for the platform's family table cell that holds a dependency (a member of the instance).
package wt.epm.familytable;

public class EPMFamilyTableCellDependency extends EPMFamilyTableCell {
}
