// Stand-in for the platform's cache of the family tables of a download.
package wt.epm.download.cache.familytable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class FamilyTableCacheHandler {

    private final WTCollection objects;

    public FamilyTableCacheHandler(WTCollection objects) {
        this.objects = objects;
    }

    /** The family tables among the downloaded objects. */
    public Collection<EPMSepFamilyTable> getFamilyTables() throws WTException {
        Collection<EPMSepFamilyTable> tables = new ArrayList<>();
        for (Iterator i = objects.persistableIterator(EPMSepFamilyTable.class, true); i.hasNext();) {
            tables.add((EPMSepFamilyTable) i.next());
        }
        return tables;
    }
}
