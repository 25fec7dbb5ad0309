// Stand-in for the platform's interface of a selectable column of a query.
package wt.query;

public interface ColumnExpression extends RelationalExpression {
}
