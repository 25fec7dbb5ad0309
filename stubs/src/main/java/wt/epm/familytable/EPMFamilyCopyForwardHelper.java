// Stand-in for the platform's helper that copies family table links forward to new iterations.
package wt.epm.familytable;

import java.util.Map;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

public class EPMFamilyCopyForwardHelper {

    /**
     * Stores, for each contained-in link (key), the link it is copied to (value); the cells of the
     * columns (old column id to new column) are not kept by the stand-in.
     */
    public static void copyContainedInLinksAndIfRequiredCells(WTValuedMap linkToCopy, Map oldColumnIdToNewColumn) throws WTException {
        for (Object o : linkToCopy.entrySet()) {
            Persistable copy = ((WTValuedMap.WTValuedEntry) o).getValueAsPersistable();
            if (!PersistenceHelper.isPersistent(copy))
                PersistenceHelper.manager.save(copy);
        }
    }
}
