// Stand-in for the platform's ordering of query results by a value.
package wt.query;

public class OrderBy {

    final RelationalExpression expression;
    final boolean descending;

    public OrderBy(RelationalExpression expression, boolean descending) {
        this(expression, descending, null);
    }

    public OrderBy(RelationalExpression expression, boolean descending, String alias) {
        this.expression = expression;
        this.descending = descending;
    }
}
