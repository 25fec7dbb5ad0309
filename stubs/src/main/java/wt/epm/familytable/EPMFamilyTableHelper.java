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

    /** A member's family table, as chosen for it. */
    public static class FamilyTableAndFlags {
        private final EPMSepFamilyTable familyTable;

        FamilyTableAndFlags(EPMSepFamilyTable familyTable) {
            this.familyTable = familyTable;
        }

        public EPMSepFamilyTable getFamilyTable() {
            return familyTable;
        }
    }

    /**
     * For each family table member, the table it is in: the iteration of that table the baseline holds
     * when it holds one (the one compatible with the baseline), else the linked one.
     */
    public static wt.fc.collections.WTKeyedMap getCompatibleFamilyTables(wt.vc.baseline.Baseline baseline, Object configSpec,
            java.util.Collection members, wt.inf.container.WTContainer container, Object options) throws WTException {
        java.util.Map<Object, wt.fc.Persistable> held = new java.util.HashMap<>();
        if (baseline != null && PersistenceHelper.isPersistent(baseline)) {
            QueryResult qr = PersistenceHelper.manager.navigate(baseline, wt.vc.baseline.BaselineMember.BASELINEABLE_ROLE,
                    wt.vc.baseline.BaselineMember.class);
            while (qr.hasMoreElements()) {
                Object m = qr.nextElement();
                if (m instanceof EPMSepFamilyTable)
                    held.put(((EPMSepFamilyTable) m).getMasterReference().getKey(), (wt.fc.Persistable) m);
            }
        }
        wt.fc.collections.WTKeyedMap result = new wt.fc.collections.WTKeyedHashMap();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(BinaryLink.class)); qr.hasMoreElements();) {
            BinaryLink link = (BinaryLink) qr.nextElement();
            if (link.getRoleBObject() instanceof EPMSepFamilyTable && members.contains(link.getRoleAObject())) {
                EPMSepFamilyTable table = (EPMSepFamilyTable) link.getRoleBObject();
                wt.fc.Persistable inBaseline = held.get(table.getMasterReference().getKey());
                result.put(link.getRoleAObject(), new FamilyTableAndFlags(inBaseline != null ? (EPMSepFamilyTable) inBaseline : table));
            }
        }
        return result;
    }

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
