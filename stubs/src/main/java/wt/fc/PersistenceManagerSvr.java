// Stand-in for the platform's interface of the server-side persistence service: writes without access checks, queries, batch statements, link copies.
package wt.fc;

import wt.fc.batch.BatchSpec;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.pds.StatementSpec;
import wt.util.WTException;

public interface PersistenceManagerSvr {

    void insert(Persistable obj) throws WTException;

    void insert(WTCollection objs) throws WTException;

    void update(Persistable obj) throws WTException;

    void update(WTCollection objs) throws WTException;

    void remove(Persistable obj) throws WTException;

    void remove(WTCollection objs) throws WTException;

    QueryResult query(StatementSpec spec) throws WTException;

    /** Hands each row to the processor instead of returning them. */
    void query(StatementSpec spec, ResultProcessor processor) throws WTException;

    /** Runs a batch delete or update; returns the number of objects changed. */
    int execute(BatchSpec spec) throws WTException;

    /** Stores each value, a copy of its key link; returns the map. */
    WTValuedHashMap copyLink(WTValuedMap originalToCopy) throws WTException;

    /** Stores a copy of the link with the object in the role (and the other object at the other end, if given). */
    BinaryLink copyLink(BinaryLink link, Persistable roleObject, String role, Persistable otherSideObject) throws WTException;

    /** The links of the class holding the object in the role opposite to the given one (or the objects in that role). */
    QueryResult expand(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

    /** The stored object of the identifier (checkAccess is ignored: no access control here). */
    Persistable restore(ObjectIdentifier oid, boolean checkAccess) throws WTException;
}
