// Stand-in for the platform's interface of a CAD family table: the generic and instances a CAD document family shares.
package wt.epm.familytable;

import wt.content.ContentHolder;

public interface EPMFamilyTable extends ContentHolder {

    EPMFamilyTableMaster getFamilyTableMaster();
}
