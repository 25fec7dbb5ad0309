// Stand-in for the platform's persistence service, working on the in-memory store and sending the persistence events.
package wt.fc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.pom.Transaction;
import wt.query.QuerySpec;
import wt.services.ManagerServiceFactory;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;

/**
 * No method here checks any access permission itself, unlike the platform's persistence manager,
 * which enforces access control on the objects it stores, modifies, deletes and reads; every call
 * works on the in-memory store rather than a database.
 */
public class StandardPersistenceManager implements PersistenceManager {

    static void dispatch(String type, Object target) throws WTException {
        PersistenceManagerEvent event = new PersistenceManagerEvent(type, target);
        ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, event.getEventKey());
    }

    private interface Change {
        void run() throws WTException;
    }

    /** Runs a change in a transaction of its own (nested in the caller's, if any): a failure undoes it. */
    private static void inTransaction(Change change) throws WTException {
        Transaction t = new Transaction();
        t.start();
        try {
            change.run();
            t.commit();
            t = null;
        } finally {
            if (t != null) {
                t.rollback();
            }
        }
    }

    private static PersistentObjectManager pom() {
        return PersistentObjectManager.getPom();
    }

    public Persistable save(Persistable obj) throws WTException {
        return PersistenceHelper.isPersistent(obj) ? modify(obj) : store(obj);
    }

    public WTCollection save(WTCollection objs) throws WTException {
        WTArrayList toStore = new WTArrayList();
        WTArrayList toModify = new WTArrayList();
        for (Object p : objs.persistableCollection()) {
            (PersistenceHelper.isPersistent(p) ? toModify : toStore).add(p);
        }
        if (!toStore.isEmpty()) {
            store(toStore);
        }
        if (!toModify.isEmpty()) {
            modify(toModify);
        }
        return objs;
    }

    public Persistable store(Persistable obj) throws WTException {
        inTransaction(() -> {
            storeMaster(obj);
            dispatch(PersistenceManagerEvent.PRE_STORE, obj);
            obj.checkAttributes();
            pom().insert(obj);
            dispatch(PersistenceManagerEvent.POST_STORE, obj);
            wt.vc.VersionControlServerHelper.versionsStored(List.of(obj));
        });
        return obj;
    }

    public WTCollection store(WTCollection objs) throws WTException {
        inTransaction(() -> {
            for (Object p : objs.persistableCollection()) {
                storeMaster((Persistable) p);
            }
            dispatch(PersistenceManagerEvent.PRE_STORE, objs);
            for (Object p : objs.persistableCollection()) {
                ((Persistable) p).checkAttributes();
                pom().insert((Persistable) p);
            }
            dispatch(PersistenceManagerEvent.POST_STORE, objs);
            wt.vc.VersionControlServerHelper.versionsStored(objs.persistableCollection());
        });
        return objs;
    }

    /**
     * The first iteration of a master stores the master too (when it is not stored yet); a part or document
     * not put in a folder goes to its container's default cabinet.
     */
    private void storeMaster(Persistable obj) throws WTException {
        wt.folder.FolderHelper.service.assignDefaultLocation(obj);
        if (obj instanceof wt.vc.Iterated) {
            Persistable master = ((wt.vc.Iterated) obj).getMaster();
            if (master != null && !PersistenceHelper.isPersistent(master)) {
                store(master);
            }
        }
    }

    public Persistable modify(Persistable obj) throws WTException {
        inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_MODIFY, obj);
            obj.checkAttributes();
            pom().update(obj);
            dispatch(PersistenceManagerEvent.POST_MODIFY, obj);
        });
        return obj;
    }

    public WTCollection modify(WTCollection objs) throws WTException {
        inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_MODIFY, objs);
            for (Object p : objs.persistableCollection()) {
                ((Persistable) p).checkAttributes();
                pom().update((Persistable) p);
            }
            dispatch(PersistenceManagerEvent.POST_MODIFY, objs);
        });
        return objs;
    }

    public Persistable delete(Persistable obj) throws WTException {
        inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_DELETE, obj);
            checkReferences(new WTHashSet(java.util.Collections.singleton(obj)));
            SummaryEventContributions.contribute("DeleteSummaryEvent", java.util.List.of(obj), new Class<?>[0]);
            remove(obj);
            dispatch(PersistenceManagerEvent.POST_DELETE, obj);
        });
        return obj;
    }

    public void delete(WTSet objs) throws WTException {
        inTransaction(() -> {
            dispatch(PersistenceManagerEvent.PRE_DELETE, objs);
            checkReferences(objs);
            SummaryEventContributions.contribute("DeleteSummaryEvent", objs.persistableCollection(), new Class<?>[0]);
            for (Object p : objs.persistableCollection()) {
                remove((Persistable) p);
            }
            dispatch(PersistenceManagerEvent.POST_DELETE, objs);
        });
    }

    /**
     * Refuses to delete objects that stored links, not deleted with them, hold in role B where the link's class
     * has a registered ReferentialIntegrityExceptionHandler; the refusal holds the messages those delegates build.
     */
    private static void checkReferences(WTCollection objs) throws WTException {
        Map<String, WTValuedHashMap> byHandler = new LinkedHashMap<>();
        int links = 0;
        for (Persistable p : pom().getObjects(BinaryLink.class)) {
            BinaryLink link = (BinaryLink) p;
            if (objs.contains(link) || !objs.contains(link.getRoleBObjectId())) {
                continue;
            }
            String handler = ServiceProperties.findDelegate(ReferentialIntegrityExceptionHandler.class.getName(), null, link.getClass());
            if (handler != null) {
                byHandler.computeIfAbsent(handler, k -> new WTValuedHashMap()).put(link, link.getRoleBObject());
                links++;
            }
        }
        if (links > 0) {
            Object[] messages = new Object[links];
            int n = 0;
            for (WTValuedHashMap offending : byHandler.values()) {
                n += ((ReferentialIntegrityExceptionHandler) DefaultServiceProvider.getService(ReferentialIntegrityExceptionHandler.class,
                        null, offending.wtKeySet().persistableIterator().next())).buildMessage(offending, messages, n);
            }
            List<Object> given = new ArrayList<>(Arrays.asList(messages));
            given.removeIf(Objects::isNull);
            throw new WTException(given.toArray());
        }
    }

    /** Removes the object and the binary links that hold it in a role. */
    static void remove(Persistable obj) {
        // Every binary link that holds the object in role A or role B is dropped, whatever its
        // class. The platform instead decides for each modeled role whether such a link is deleted
        // with the object or keeps the delete from going ahead.
        ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(obj);
        pom().remove(obj);
        if (oid != null && !(obj instanceof BinaryLink)) {
            for (Persistable p : pom().getObjects(BinaryLink.class)) {
                BinaryLink link = (BinaryLink) p;
                if (oid.equals(link.getRoleAObjectId()) || oid.equals(link.getRoleBObjectId())) {
                    pom().remove(link);
                }
            }
        }
    }

    public Persistable refresh(Persistable obj) throws WTException {
        return refresh(PersistenceHelper.getObjectIdentifier(obj));
    }

    public Persistable refresh(ObjectIdentifier oid) throws WTException {
        Persistable p = pom().get(oid);
        if (p == null) {
            throw new ObjectNoLongerExistsException(oid);
        }
        return p;
    }

    public Persistable prepareForModification(Persistable obj) throws WTException {
        // This stub only refreshes the object; the platform's method also checks modify permission
        // on it before returning it.
        return refresh(obj);
    }

    public WTCollection prepareForModification(WTCollection objs) throws WTException {
        for (Object p : objs.persistableCollection()) {
            refresh((Persistable) p);
        }
        return objs;
    }

    public QueryResult find(StatementSpec spec) throws WTException {
        return new QueryResult(new ObjectVector(QuerySpec.evaluate(spec)));
    }

    /** Adds the objects the spec selects (those of each row of a query set). */
    public void find(StatementSpec spec, WTCollection into) throws WTException {
        for (Object row : QuerySpec.evaluate(spec)) {
            for (Object item : row instanceof Object[] ? (Object[]) row : new Object[] { row }) {
                if (item instanceof Persistable) {
                    into.add(item);
                }
            }
        }
    }

    public QueryResult navigate(Persistable obj, String role, Class linkClass) throws WTException {
        return navigate(obj, role, linkClass, true);
    }

    public QueryResult find(Class linkClass, Persistable obj1, String obj1Role, Persistable obj2) throws WTException {
        boolean obj1IsA = AbstractBinaryLink.isRoleA(linkClass, obj1Role);
        ObjectVector rows = new ObjectVector();
        for (Persistable p : pom().getObjects(linkClass)) {
            BinaryLink link = (BinaryLink) p;
            ObjectIdentifier a = PersistenceHelper.getObjectIdentifier(obj1IsA ? obj1 : obj2);
            ObjectIdentifier b = PersistenceHelper.getObjectIdentifier(obj1IsA ? obj2 : obj1);
            if (a != null && a.equals(link.getRoleAObjectId()) && b != null && b.equals(link.getRoleBObjectId())) {
                rows.addElement(link);
            }
        }
        return new QueryResult(rows);
    }

    public QueryResult navigate(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
        return navigate(obj, role, linkClass, pom().getObjects(linkClass), onlyOtherSide);
    }

    public QueryResult navigate(Persistable obj, String role, QuerySpec linkQuery) throws WTException {
        return navigate(obj, role, linkQuery, true);
    }

    public QueryResult navigate(Persistable obj, String role, QuerySpec linkQuery, boolean onlyOtherSide) throws WTException {
        List<Persistable> links = new ArrayList<>();
        // a query of target and link classes has the link at index 1; the link is selected last
        boolean targetFirst = !BinaryLink.class.isAssignableFrom(linkQuery.getClassAt(0));
        QuerySpec withLink = (QuerySpec) linkQuery.clone();
        withLink.setSelect(targetFirst ? 1 : 0, true);
        for (Object row : withLink.evaluate()) {
            links.add((Persistable) (row instanceof Object[] ? ((Object[]) row)[((Object[]) row).length - 1] : row));
        }
        return navigate(obj, role, linkQuery.getClassAt(targetFirst ? 1 : 0), links, onlyOtherSide);
    }

    /** The links holding obj in the role opposite to the given one, or the objects in the given role. */
    static QueryResult navigate(Persistable obj, String role, Class linkClass, List<Persistable> links, boolean onlyOtherSide) {
        boolean toA = AbstractBinaryLink.isRoleA(linkClass, role);
        ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(obj);
        ObjectVector rows = new ObjectVector();
        WTHashSet seen = new WTHashSet();
        for (Persistable p : links) {
            BinaryLink link = (BinaryLink) p;
            ObjectIdentifier near = toA ? link.getRoleBObjectId() : link.getRoleAObjectId();
            if (oid != null && oid.equals(near)) {
                Persistable row = onlyOtherSide ? (toA ? link.getRoleAObject() : link.getRoleBObject()) : link;
                if (seen.add(row)) {
                    rows.addElement(row);
                }
            }
        }
        return new QueryResult(rows);
    }

    public long getNextSequence(String sequenceName) throws WTException {
        return pom().getNextSequence(sequenceName);
    }

    public String getNextSequence(Class sequenceClass) throws WTException {
        return Long.toString(getNextSequence(sequenceClass.getName()));
    }
}
