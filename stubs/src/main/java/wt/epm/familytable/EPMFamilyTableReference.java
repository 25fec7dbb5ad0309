// Stand-in for the platform's reference column of a family table.
package wt.epm.familytable;

public class EPMFamilyTableReference extends EPMFamilyTableColumn {

    private static final long serialVersionUID = 1L;
}
