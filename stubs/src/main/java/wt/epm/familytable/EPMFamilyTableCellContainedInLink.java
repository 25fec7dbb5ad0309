// Stand-in for the platform's link from a family table cell (role A) to the contained-in link of its row (role B).
package wt.epm.familytable;

import wt.fc.ObjectToObjectLink;

public class EPMFamilyTableCellContainedInLink extends ObjectToObjectLink {

    private static final long serialVersionUID = 1L;

    public static final String CELL_ROLE = "cell";
    public static final String CONTAINED_IN_ROLE = "containedIn";
}
