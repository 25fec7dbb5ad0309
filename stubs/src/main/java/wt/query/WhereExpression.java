// Stand-in for the platform's interface of a condition in a query's where clause.
package wt.query;

public interface WhereExpression {

    /**
     * True, false, or null while a class it reads is not bound yet. row holds the candidate object
     * of each class index of the query; indices map this expression's classes to those indexes.
     */
    Boolean matches(Object[] row, int[] indices) throws QueryException;
}
