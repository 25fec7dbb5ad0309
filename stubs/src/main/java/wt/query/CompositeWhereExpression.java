// Stand-in for the platform's group of where-clause conditions joined by one logical operator.
package wt.query;

import java.util.ArrayList;
import java.util.List;

public class CompositeWhereExpression implements WhereExpression {

    private final LogicalOperator operator;
    private final List<WhereExpression> parts = new ArrayList<>();
    private final List<int[]> partIndices = new ArrayList<>();

    public CompositeWhereExpression(LogicalOperator operator) {
        this.operator = operator;
    }

    /** indices map the part's classes to this expression's classes. */
    public void append(WhereExpression part, int[] indices) {
        parts.add(part);
        partIndices.add(indices);
    }

    public void append(WhereExpression part) {
        append(part, null);
    }

    /** A part's own indices are indexes of the query's classes; a part without them reads the group's. */
    public Boolean matches(Object[] row, int[] indices) throws QueryException {
        boolean and = operator == LogicalOperator.AND;
        Boolean result = and;
        for (int i = 0; i < parts.size(); i++) {
            int[] own = partIndices.get(i);
            Boolean r = parts.get(i).matches(row, own == null ? indices : own);
            if (r == null) {
                result = null;
            } else if (r != and) {
                return r;
            }
        }
        return result;
    }
}
