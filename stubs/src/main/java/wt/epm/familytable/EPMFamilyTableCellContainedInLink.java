// Stand-in for the platform's link from a family table cell to the contained-in link of its row.
package wt.epm.familytable;

public class EPMFamilyTableCellContainedInLink extends wt.fc.ObjectToObjectLink {
}
