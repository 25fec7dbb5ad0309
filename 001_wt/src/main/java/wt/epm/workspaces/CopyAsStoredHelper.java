package wt.epm.workspaces;

import java.util.Iterator;

import wt.enterprise.CopyObjectInfo;
import wt.fc.collections.WTValuedMap;
import wt.util.WTException;

/**
 * Gives new versions of CAD documents the as-stored configuration of the iterations they were
 * derived from.
 */
public class CopyAsStoredHelper {

    /** For each original (key) and its new version (value), the original's as-stored configuration is copied to the new version. */
    public static void createAsStored(WTValuedMap derivedFromSources) throws WTException {
        CopyObjectInfo[] copies = new CopyObjectInfo[derivedFromSources.size()];
        int i = 0;
        for (Iterator it = derivedFromSources.wtKeySet().persistableIterator(); it.hasNext();) {
            wt.fc.Persistable original = (wt.fc.Persistable) it.next();
            copies[i++] = new CopyObjectInfo(original, derivedFromSources.getPersistable(original));
        }
        EPMAsStoredHelper.copyEPMAsStoredConfig(copies, true);
    }
}
