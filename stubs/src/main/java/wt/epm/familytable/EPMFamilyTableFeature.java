// Stand-in for the platform's feature column of a family table.
package wt.epm.familytable;

public class EPMFamilyTableFeature extends EPMFamilyTableColumn {

    private static final long serialVersionUID = 1L;
}
