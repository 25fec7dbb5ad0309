package wt.epm.workspaces;

import java.util.Iterator;

import wt.epm.EPMDocument;
import wt.epm.structure.EPMContainedIn;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * The objects of one workspace check-in: the working copies to check in (documents, then the
 * family tables going in with them) and the family table of each document. A document checked
 * in while its family table stays checked out is a family table conflict, reported after the
 * objects were moved to their folders.
 */
class EPMCheckinDataContainer {

    private final WTCollection toCheckin = new WTArrayList();

    private final WTKeyedMap familyTableByMember = new WTKeyedHashMap();

    private boolean familyTablePostCheckinConflicts;

    EPMCheckinDataContainer(EPMWorkspace workspace, WTCollection checkIns, WTCollection famTableCheckins, WTCollection saveAs)
            throws WTException {
        toCheckin.addAll(checkIns);
        toCheckin.addAll(famTableCheckins);
        WTCollection members = new WTArrayList(checkIns);
        members.addAll(saveAs);
        for (Iterator it = members.persistableIterator(EPMDocument.class, true); it.hasNext();) {
            EPMDocument member = (EPMDocument) it.next();
            QueryResult tables = PersistenceHelper.manager.navigate(member, "containedIn", EPMContainedIn.class);
            if (tables.hasMoreElements()) {
                Persistable table = (Persistable) tables.nextElement();
                familyTableByMember.put(member, table);
                if (table instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) table) && !famTableCheckins.contains(table))
                    familyTablePostCheckinConflicts = true;
            }
        }
    }

    WTCollection getToCheckin() {
        return toCheckin;
    }

    WTKeyedMap getFamilyTableByMember() {
        return familyTableByMember;
    }

    boolean isFamilyTablePostCheckinConflicts() {
        return familyTablePostCheckinConflicts;
    }
}
