// Stand-in for the platform's constant value in a query.
package wt.query;

/**
 * Evaluates in memory, giving its value for every row; the platform's expression becomes SQL.
 */
public class ConstantExpression implements ColumnExpression {

    private final Object value;

    public ConstantExpression(Object value) {
        this.value = value;
    }

    public static ConstantExpression newExpression(Object value) {
        return new ConstantExpression(value);
    }

    public String toString() {
        return String.valueOf(value);
    }

    public Object getValue() {
        return value;
    }

    public Object valueOf(Object[] row, int classIndex) {
        return value;
    }

    public boolean readsRow() {
        return false;
    }
}
