// Stand-in for the platform's interface of a value in a query: an attribute, a constant, an array or a sub-select.
package wt.query;

public interface RelationalExpression {

    /** The value for the query row; classIndex is the row index this expression reads, if it reads one. */
    Object valueOf(Object[] row, int classIndex) throws QueryException;

    /** Whether the expression reads an object of the row. */
    boolean readsRow();
}
