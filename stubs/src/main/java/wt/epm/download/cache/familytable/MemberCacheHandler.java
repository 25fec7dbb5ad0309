// Stand-in for the platform's cache of the family table members of a download.
package wt.epm.download.cache.familytable;

import wt.fc.BinaryLink;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.util.WTException;

public class MemberCacheHandler {

    private static final String CONTAINED_IN = "wt.epm.structure.EPMContainedIn";

    public MemberCacheHandler(WTCollection objects) {
    }

    /**
     * The contained-in link (member document to family table) of the family table's top member:
     * the first saved link to the family table.
     */
    @SuppressWarnings("unchecked")
    public <T> T getTopMember(ObjectIdentifier familyTable) throws WTException {
        try {
            QueryResult links = PersistenceHelper.manager.find(new QuerySpec(Class.forName(CONTAINED_IN, true, Thread.currentThread().getContextClassLoader())));
            while (links.hasMoreElements()) {
                BinaryLink link = (BinaryLink) links.nextElement();
                ObjectIdentifier table = link.getRoleBObjectId();
                if (familyTable != null && familyTable.equals(table)) {
                    return (T) link;
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            throw new WTException(e);
        }
    }
}
