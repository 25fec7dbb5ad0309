// Stand-in for the platform's object store: here one in-memory map of saved objects by object identifier.
package wt.pom;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistInfo;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class PersistentObjectManager {

    private static final PersistentObjectManager POM = new PersistentObjectManager();

    /**
     * Objects live only in this map for the life of the JVM, unlike the platform's manager, which
     * keeps them in its database, so nothing saved here survives a restart.
     */
    private final Map<ObjectIdentifier, Persistable> objects = new LinkedHashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private long lastId = 100000;

    /** Identifiers given so far; collections re-key unsaved members only when it has moved. */
    public synchronized long getInsertCount() {
        return lastId;
    }

    public static PersistentObjectManager getPom() {
        return POM;
    }

    public synchronized Persistable get(ObjectIdentifier oid) {
        return oid == null ? null : objects.get(oid);
    }

    /** The stored objects that are instances of the type, in the order they were first saved. */
    public synchronized List<Persistable> getObjects(Class<?> type) {
        List<Persistable> found = new ArrayList<>();
        for (Persistable p : objects.values()) {
            if (type == null || type.isInstance(p)) {
                found.add(p);
            }
        }
        return found;
    }

    private static void undo(Runnable step) {
        Transaction t = Transaction.outermost();
        if (t != null) {
            t.undo.add(step);
        }
    }

    /** Gives the object its identifier and keeps it. */
    public synchronized void insert(Persistable p) throws WTException {
        PersistInfo info = p.getPersistInfo();
        if (info.isPersisted()) {
            throw new UniquenessException("Already stored: " + info.getObjectIdentifier(), wt.fc.collections.CollectionsHelper.singletonWTList(p));
        }
        ObjectIdentifier oid = ObjectIdentifier.newObjectIdentifier(p.getClass().getName(), ++lastId);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        info.setObjectIdentifier(oid);
        info.setPersisted(true);
        info.setCreateStamp(now);
        info.setModifyStamp(now);
        info.setUpdateCount(0);
        objects.put(oid, p);
        Transaction t = Transaction.outermost();
        if (t != null) {
            t.inserted.add(oid);
        }
        undo(() -> remove(p));
    }

    /** Inserts a persistable (an event info, a record...) or each member of a collection. */
    public void insert(Object obj, Object unused1, Object unused2) throws WTException {
        if (obj instanceof WTCollection) {
            insert((WTCollection) obj, unused1, unused2);
        } else {
            insert((Persistable) obj);
        }
    }

    public void insert(WTCollection c, Object unused1, Object unused2) throws WTException {
        for (Object p : c.persistableCollection()) {
            insert((Persistable) p);
        }
    }

    public synchronized void update(Persistable p) throws WTException {
        PersistInfo info = p.getPersistInfo();
        if (!info.isPersisted() || !objects.containsKey(info.getObjectIdentifier())) {
            throw new DatastoreException("Not stored: " + p);
        }
        info.setModifyStamp(new Timestamp(System.currentTimeMillis()));
        info.setUpdateCount(info.getUpdateCount() + 1);
        objects.put(info.getObjectIdentifier(), p);
    }

    public synchronized void remove(Persistable p) {
        PersistInfo info = p.getPersistInfo();
        if (info.isPersisted() && objects.remove(info.getObjectIdentifier()) != null) {
            info.setPersisted(false);
            undo(() -> {
                synchronized (this) {
                    info.setPersisted(true);
                    objects.put(info.getObjectIdentifier(), p);
                }
            });
        }
    }

    /** Locks are not needed: the store is guarded by its monitor. */
    public void lock(Object o) throws WTException {
    }

    public boolean isTransactionActive() throws wt.util.WTException {
        return Transaction.getCurrentTransaction() != null;
    }

    public boolean isPersistedInTransaction(ObjectIdentifier oid) {
        Transaction t = Transaction.outermost();
        return t != null && t.inserted.contains(oid);
    }

    /**
     * Each new name starts counting at 1, and the counters live only in this map rather than in a
     * database sequence, so they begin again after a restart.
     */
    public synchronized long getNextSequence(String name) {
        long next = sequences.getOrDefault(name, 0L) + 1;
        sequences.put(name, next);
        return next;
    }

    /** Stored procedures live in a database; the in-memory store runs the one copying as-stored configurations (array keys). */
    public Object executeCall(String procedure, Object in, Object out) throws WTException {
        // Only this one procedure runs here, and only when its second parameter holds arrays of
        // {classname, id} keys; every other call throws instead of reaching a database.
        if ("EPMWorkspacePK.CopyEPMAsStoredConfig".equals(procedure) && ((wt.pds.StatementParameter[]) in)[1].getValue() instanceof Object[][]) {
            wt.pds.StatementParameter[] params = (wt.pds.StatementParameter[]) in;
            return StoredProcedures.copyEPMAsStoredConfig((Object[][]) params[0].getValue(), (Object[][]) params[1].getValue());
        }
        throw new DatastoreException("Stored procedure " + procedure + " is not available in the in-memory store");
    }
}
