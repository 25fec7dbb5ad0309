// Stand-in for the platform's base of the statements that delete or update many objects at once.
package wt.fc.batch;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.query.ClassTableExpression;
import wt.query.WhereExpression;
import wt.util.WTException;

public abstract class BatchSpec implements StatementSpec {

    private ClassTableExpression target;
    private WhereExpression where;

    protected BatchSpec() {
    }

    protected BatchSpec(ClassTableExpression target, WhereExpression where) {
        this.target = target;
        this.where = where;
    }

    public void setTarget(ClassTableExpression target) throws WTException {
        this.target = target;
    }

    public void setWhere(WhereExpression where) throws WTException {
        this.where = where;
    }

    /** The stored objects of the target class the where clause selects. */
    protected List<Persistable> matching() throws WTException {
        List<Persistable> found = new ArrayList<>();
        for (Persistable p : PersistentObjectManager.getPom().getObjects(target.getQueryClass())) {
            if (where == null || Boolean.TRUE.equals(where.matches(new Object[] { p }, new int[] { 0 }))) {
                found.add(p);
            }
        }
        return found;
    }

    /** Runs the statement; returns the number of objects changed. */
    public abstract int execute() throws WTException;
}
