// Stand-in for the platform's negation of a where-clause condition.
package wt.query;

public class NegatedExpression implements WhereExpression {

    private final WhereExpression expression;

    public NegatedExpression(WhereExpression expression) {
        this.expression = expression;
    }

    public Boolean matches(Object[] row, int[] indices) throws QueryException {
        Boolean r = expression.matches(row, indices);
        return r == null ? null : !r;
    }
}
