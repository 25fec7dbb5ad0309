// Stand-in for the platform's server-side persistence service over the in-memory store, sending the INSERT/UPDATE/REMOVE/COPY_LINK events.
package wt.fc;

import wt.fc.batch.BatchSpec;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.query.QuerySpec;
import wt.util.WTException;

public class StandardPersistenceManagerSvr implements PersistenceManagerSvr {

    private static PersistentObjectManager pom() {
        return PersistentObjectManager.getPom();
    }

    public void insert(Persistable obj) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.INSERT, obj);
        pom().insert(obj);
    }

    public void insert(WTCollection objs) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.INSERT, objs);
        for (Object p : objs.persistableCollection()) {
            pom().insert((Persistable) p);
        }
    }

    public void update(Persistable obj) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.UPDATE, obj);
        pom().update(obj);
    }

    public void update(WTCollection objs) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.UPDATE, objs);
        for (Object p : objs.persistableCollection()) {
            pom().update((Persistable) p);
        }
    }

    public void remove(Persistable obj) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.PRE_REMOVE, obj);
        StandardPersistenceManager.remove(obj);
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.REMOVE, obj);
    }

    public void remove(WTCollection objs) throws WTException {
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.PRE_REMOVE, objs);
        for (Object p : objs.persistableCollection()) {
            StandardPersistenceManager.remove((Persistable) p);
        }
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.REMOVE, objs);
    }

    public QueryResult query(StatementSpec spec) throws WTException {
        return PersistenceHelper.manager.find(spec);
    }

    /** Hands each row to the processor as an array of its selected items, even a single one. */
    public void query(StatementSpec spec, ResultProcessor processor) throws WTException {
        for (Object row : QuerySpec.evaluate(spec)) {
            processor.addElement(row instanceof Object[] ? row : new Object[] { row });
        }
    }

    public int execute(BatchSpec spec) throws WTException {
        return spec.execute();
    }

    public WTValuedHashMap copyLink(WTValuedMap originalToCopy) throws WTException {
        for (Object copy : originalToCopy.wtValues().persistableCollection()) {
            pom().insert((Persistable) copy);
        }
        StandardPersistenceManager.dispatch(PersistenceManagerEvent.COPY_LINK, originalToCopy);
        return originalToCopy instanceof WTValuedHashMap ? (WTValuedHashMap) originalToCopy : new WTValuedHashMap(originalToCopy);
    }

    public BinaryLink copyLink(BinaryLink link, Persistable roleObject, String role, Persistable otherSideObject) throws WTException {
        BinaryLink copy = PersistenceServerHelper.newCopyLink(link, roleObject, role, otherSideObject);
        WTValuedHashMap map = new WTValuedHashMap();
        map.put(link, copy);
        copyLink(map);
        return copy;
    }

    public QueryResult expand(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException {
        return PersistenceHelper.manager.navigate(obj, role, linkClass, onlyOtherSide);
    }

    public Persistable restore(ObjectIdentifier oid, boolean checkAccess) throws WTException {
        return PersistenceHelper.manager.refresh(oid);
    }
}
