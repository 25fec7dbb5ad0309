// Stand-in for the platform's parameter column of a family table.
package wt.epm.familytable;

public class EPMFamilyTableParameter extends EPMFamilyTableColumn {

    private static final long serialVersionUID = 1L;
}
