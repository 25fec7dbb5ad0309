// Stand-in for the platform's SQL function over query values; ADD sums its arguments, so an update can count a column up in place.
package wt.query;

public class SQLFunction implements ColumnExpression {

    public static final String ADD = "ADD";

    private final String name;
    private final ColumnExpression[] arguments;

    private SQLFunction(String name, ColumnExpression[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public static SQLFunction newSQLFunction(String name, ColumnExpression first, ColumnExpression second) throws QueryException {
        if (!ADD.equals(name))
            throw new QueryException("Unsupported SQL function " + name);
        return new SQLFunction(name, new ColumnExpression[] { first, second });
    }

    public Object valueOf(Object[] row, int classIndex) throws QueryException {
        long sum = 0;
        for (ColumnExpression argument : arguments) {
            Object value = argument.valueOf(row, classIndex);
            if (value == null)
                return null;
            // Adds as long, so a fractional argument loses its fraction, where a database ADD
            // keeps it.
            sum += ((Number) value).longValue();
        }
        return sum;
    }

    public boolean readsRow() {
        return true;
    }

    public String toString() {
        return name + "(" + arguments[0] + ", " + arguments[1] + ")";
    }
}
