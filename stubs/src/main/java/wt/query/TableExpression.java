// Stand-in for the platform's table a query reads.
package wt.query;

public abstract class TableExpression {
}
