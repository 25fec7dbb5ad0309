// Stand-in for the platform's column of a family table (a parameter or feature by name).
package wt.epm.familytable;

import wt.fc.WTObject;

public class EPMFamilyTableColumn extends WTObject {

    private static final long serialVersionUID = 1L;
}
