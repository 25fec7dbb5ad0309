// Stand-in for the platform's cache of the family table cell values of a download.
package wt.epm.download.cache.familytable;

import wt.fc.collections.WTCollection;

public class CellValueCacheHandler {

    protected final WTCollection objects;

    public CellValueCacheHandler(WTCollection objects) {
        this.objects = objects;
    }
}
