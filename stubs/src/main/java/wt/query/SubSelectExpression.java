// Stand-in for the platform's nested query used as a value (the right side of IN or a comparison).
package wt.query;

import java.util.List;

import wt.pds.StatementSpec;

public class SubSelectExpression implements RelationalExpression {

    private final StatementSpec subSelect;

    public SubSelectExpression(StatementSpec subSelect) {
        this.subSelect = subSelect;
    }

    /** The rows of the nested query (its first selected item of each row). */
    public Object valueOf(Object[] row, int classIndex) throws QueryException {
        List<Object> rows = QuerySpec.evaluate(subSelect);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Object[]) {
                rows.set(i, ((Object[]) rows.get(i))[0]);
            }
        }
        return rows;
    }

    public boolean readsRow() {
        return false;
    }
}
