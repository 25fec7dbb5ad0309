// Stand-in for the platform's attribute column of a CAD family table.
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.Persistable;

public interface EPMFamilyTableAttribute extends Persistable {

    /** The column's (attribute's) name. */
    String getName();

    ObjectReference getFamilyTableReference();
}
