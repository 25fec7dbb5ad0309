// Stand-in for the platform's client-side persistence service: save, modify, delete, refresh, query and navigate.
package wt.fc;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.pds.StatementSpec;
import wt.query.QuerySpec;
import wt.util.WTException;

public interface PersistenceManager {

    Persistable save(Persistable obj) throws WTException;

    WTCollection save(WTCollection objs) throws WTException;

    Persistable store(Persistable obj) throws WTException;

    WTCollection store(WTCollection objs) throws WTException;

    Persistable modify(Persistable obj) throws WTException;

    WTCollection modify(WTCollection objs) throws WTException;

    Persistable delete(Persistable obj) throws WTException;

    void delete(WTSet objs) throws WTException;

    Persistable refresh(Persistable obj) throws WTException;

    Persistable refresh(ObjectIdentifier oid) throws WTException;

    Persistable prepareForModification(Persistable obj) throws WTException;

    WTCollection prepareForModification(WTCollection objs) throws WTException;

    QueryResult find(StatementSpec spec) throws WTException;

    void find(StatementSpec spec, WTCollection into) throws WTException;

    QueryResult navigate(Persistable obj, String role, Class linkClass) throws WTException;

    /** The links of the class holding obj1 in the role obj1Role and obj2 in the other role. */
    QueryResult find(Class linkClass, Persistable obj1, String obj1Role, Persistable obj2) throws WTException;

    QueryResult navigate(Persistable obj, String role, Class linkClass, boolean onlyOtherSide) throws WTException;

    QueryResult navigate(Persistable obj, String role, QuerySpec linkQuery) throws WTException;

    QueryResult navigate(Persistable obj, String role, QuerySpec linkQuery, boolean onlyOtherSide) throws WTException;

    long getNextSequence(String sequenceName) throws WTException;

    /** The next value of the sequence named by the sequence class, as text. */
    String getNextSequence(Class sequenceClass) throws WTException;
}
