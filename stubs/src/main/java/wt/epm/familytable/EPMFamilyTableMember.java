// Stand-in for the platform's member column (an instance's nested member) of a family table.
package wt.epm.familytable;

public class EPMFamilyTableMember extends EPMFamilyTableColumn {

    private static final long serialVersionUID = 1L;
}
