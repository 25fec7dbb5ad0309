// Stand-in for the platform's record of the family tables getting new iterations in one operation (kept on a MethodContext stack).
package wt.epm.familytable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.query.QuerySpec;
import wt.util.WTException;

public class EPMNewFTIterationDataContainer {

    private final Persistable workspace;
    /** The operation's code: 0 for a check-out, -1 for other new iterations. */
    private final int mode;
    /** The family tables getting new iterations, each mapped to its new iteration once known. */
    private final Map<Persistable, Persistable> tableToTarget = new LinkedHashMap<>();

    public EPMNewFTIterationDataContainer(WTCollection familyTables, WTCollection documents, int operation) throws WTException {
        this(null, familyTables, documents, operation);
    }

    public EPMNewFTIterationDataContainer(Persistable workspace, WTCollection familyTables, WTCollection documents, int operation)
            throws WTException {
        this.workspace = workspace;
        this.mode = operation;
        if (familyTables != null) {
            for (Iterator it = familyTables.persistableIterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof EPMFamilyTable) {
                    addOriginalFamilyTable((Persistable) o);
                }
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public void addOriginalFamilyTable(Persistable original) {
        tableToTarget.putIfAbsent(original, null);
    }

    /** The new iteration of a family table of this operation; another table is refused. */
    public void setTargetFamilyTable(Persistable original, Persistable target) throws WTException {
        if (!tableToTarget.containsKey(original)) {
            throw new WTException("Not a family table of this operation: " + original);
        }
        tableToTarget.put(original, target);
    }

    public boolean isNeedToCopyFamilyTables() {
        return !tableToTarget.isEmpty();
    }

    /** Whether every family table has its new iteration. */
    public boolean isReadyToCopyFamilyTables() {
        return !tableToTarget.containsValue(null);
    }

    /** The documents contained in each original table become contained in its new iteration too. */
    public void copyFamilyTables() throws WTException {
        WTCollection copies = new WTArrayList();
        for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(BinaryLink.class)); qr.hasMoreElements();) {
            BinaryLink link = (BinaryLink) qr.nextElement();
            Persistable target = link.getRoleBObject() == null ? null : targetOf(link.getRoleBObject());
            if (target != null) {
                BinaryLink copy = (BinaryLink) ((WTObject) link).duplicate();
                copy.setRoleBObject(target);
                copies.add(copy);
            }
        }
        if (!copies.isEmpty()) {
            PersistenceHelper.manager.save(copies);
        }
    }

    private Persistable targetOf(Persistable table) {
        for (Map.Entry<Persistable, Persistable> e : tableToTarget.entrySet()) {
            if (e.getValue() != null && PersistenceHelper.isEquivalent(e.getKey(), table)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The stand-in records no family table conflicts. */
    public boolean isFamilyTableConflicts() {
        return false;
    }

    /** The conflicts found (none are recorded by the stand-in). */
    public <C> C getConflicts() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public <W> W getWorkspace() {
        return (W) workspace;
    }
}
