// Stand-in for the platform's helper handing out the family table service.
package wt.epm.familytable;

import java.util.Iterator;

import wt.fc.BinaryLink;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.query.QuerySpec;
import wt.util.WTException;

public class EPMFamilyTableHelper {

    public static final FamilyTableManager manager = new FamilyTableManager();

    /** The family table service. */
    public static class FamilyTableManager {

        /** Takes the documents out of their family tables (deletes the links to the tables); the documents come back. */
        public WTCollection makeStandalone(WTCollection documents) throws WTException {
            WTSet links = new WTHashSet();
            for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(BinaryLink.class)); qr.hasMoreElements();) {
                BinaryLink link = (BinaryLink) qr.nextElement();
                if (link.getRoleBObject() instanceof EPMFamilyTable && documents.contains(link.getRoleAObject())) {
                    links.add(link);
                }
            }
            if (!links.isEmpty()) {
                PersistenceHelper.manager.delete(links);
            }
            return documents;
        }
    }
}
