// Stand-in for the platform's base of the statements that delete or update many objects at once.
package wt.fc.batch;

import java.util.ArrayList;
import java.util.List;

import wt.fc.Persistable;
import wt.pds.StatementSpec;
import wt.pom.PersistentObjectManager;
import wt.query.ClassTableExpression;
import wt.query.CompositeWhereExpression;
import wt.query.LogicalOperator;
import wt.query.QueryException;
import wt.query.WhereExpression;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class BatchSpec implements StatementSpec {

    private ClassTableExpression target;
    private WhereExpression where;

    protected BatchSpec() {
    }

    protected BatchSpec(ClassTableExpression target, WhereExpression where) throws WTPropertyVetoException {
        this.target = target;
        this.where = where;
    }

    public void setTarget(ClassTableExpression target) throws WTPropertyVetoException {
        this.target = target;
    }

    public void setWhere(WhereExpression where) throws WTPropertyVetoException {
        this.where = where;
    }

    /** Joins the condition to the where clause with the operator. */
    public void appendWhere(WhereExpression condition, LogicalOperator operator) throws QueryException {
        if (where == null) {
            where = condition;
            return;
        }
        CompositeWhereExpression both = new CompositeWhereExpression(operator);
        both.append(where);
        both.append(condition);
        where = both;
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
