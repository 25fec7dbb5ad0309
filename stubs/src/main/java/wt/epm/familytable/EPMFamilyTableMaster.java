// Stand-in for the platform's master of a family table: the name all its iterations share.
package wt.epm.familytable;

import wt.vc.Mastered;

public interface EPMFamilyTableMaster extends Mastered {

    String getName();
}
