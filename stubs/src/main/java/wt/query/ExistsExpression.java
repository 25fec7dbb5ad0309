// Stand-in for the platform's EXISTS condition: true when the nested query returns a row.
package wt.query;

import wt.pds.StatementSpec;

public class ExistsExpression implements WhereExpression {

    private final StatementSpec subSelect;

    public ExistsExpression(StatementSpec subSelect) {
        this.subSelect = subSelect;
    }

    public Boolean matches(Object[] row, int[] indices) throws QueryException {
        return !QuerySpec.evaluate(subSelect).isEmpty();
    }
}
