// Stand-in for the platform's cache of the family table dependency values of a download.
package wt.epm.download.cache.familytable;

import wt.fc.collections.WTCollection;

public class DependencyValueCacheHandler extends CellValueCacheHandler {

    public DependencyValueCacheHandler(WTCollection objects) {
        super(objects);
    }
}
