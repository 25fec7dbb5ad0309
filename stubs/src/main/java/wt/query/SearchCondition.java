// Stand-in for the platform's query condition: a value, an operator and another value, evaluated on the stored objects.
package wt.query;

import java.util.Collection;

/**
 * Tests a value against an operator and a second value in Java on the stored objects of a row,
 * whereas the platform's condition becomes SQL that the database runs.
 */
public class SearchCondition implements WhereExpression {

    public static final String EQUAL = "=";
    public static final String NOT_EQUAL = "<>";
    public static final String LESS_THAN = "<";
    public static final String LESS_THAN_OR_EQUAL = "<=";
    public static final String GREATER_THAN = ">";
    public static final String GREATER_THAN_OR_EQUAL = ">=";
    public static final String LIKE = "LIKE";
    public static final String NOT_LIKE = "NOT LIKE";
    public static final String IS_NULL = "IS NULL";
    public static final String NOT_NULL = "IS NOT NULL";
    public static final String IN = "IN";
    public static final String NOT_IN = "NOT IN";
    public static final String IS_TRUE = "TRUE";
    public static final String IS_FALSE = "FALSE";

    private final RelationalExpression left;
    private final String operator;
    private final RelationalExpression right;
    private boolean caseSensitive = true;

    public SearchCondition(RelationalExpression left, String operator, RelationalExpression right) {
        this.left = left;
        this.operator = operator.trim().toUpperCase();
        this.right = right;
    }

    /** A unary condition: IS NULL, IS NOT NULL, TRUE, FALSE. */
    public SearchCondition(Class queryClass, String attribute, String operator) {
        this(new ClassAttribute(queryClass, attribute), operator, null);
    }

    public SearchCondition(RelationalExpression left, String operator) {
        this(left, operator, null);
    }

    public SearchCondition(Class queryClass, String attribute, String operator, Object value) {
        this(new ClassAttribute(queryClass, attribute), operator, new ConstantExpression(value));
    }

    public SearchCondition(Class queryClass, String attribute, String operator, long value) {
        this(queryClass, attribute, operator, (Object) value);
    }

    public SearchCondition(Class queryClass, String attribute, String operator, int value) {
        this(queryClass, attribute, operator, (Object) value);
    }

    public SearchCondition(Class queryClass, String attribute, String operator, boolean value) {
        this(queryClass, attribute, operator, (Object) value);
    }

    public SearchCondition(Class queryClass, String attribute, String operator, String value, boolean caseSensitive) {
        this(queryClass, attribute, operator, value);
        this.caseSensitive = caseSensitive;
    }

    /** attribute is null (isNull true) or not null; the project's callers test one-off ids, class names and ids so. */
    public SearchCondition(Class queryClass, String attribute, boolean isNull) {
        this(new ClassAttribute(queryClass, attribute), isNull ? IS_NULL : NOT_NULL, null);
    }

    /** attribute IN the ids. */
    public SearchCondition(Class queryClass, String attribute, long[] values) {
        this(new ClassAttribute(queryClass, attribute), IN, new ArrayExpression(values));
    }

    /** attribute IN (or NOT IN) the values. */
    public SearchCondition(Class queryClass, String attribute, Object[] values, boolean caseSensitive, boolean negate) {
        this(new ClassAttribute(queryClass, attribute), negate ? NOT_IN : IN, new ArrayExpression(values));
        this.caseSensitive = caseSensitive;
    }

    public SearchCondition(Class queryClass, String attribute, Object[] values, boolean caseSensitive) {
        this(queryClass, attribute, values, caseSensitive, false);
    }

    /** An attribute of one class compared with an attribute of another (a join). */
    public SearchCondition(Class classA, String attributeA, String operator, Class classB, String attributeB) {
        this(new ClassAttribute(classA, attributeA), operator, new ClassAttribute(classB, attributeB));
    }

    public SearchCondition(Class classA, String attributeA, Class classB, String attributeB) {
        this(classA, attributeA, EQUAL, classB, attributeB);
    }

    public SearchCondition(Class queryClass, String attribute, long[] values, boolean negate) {
        this(new ClassAttribute(queryClass, attribute), negate ? NOT_IN : IN, new ArrayExpression(values));
    }

    boolean hasSubSelect() {
        return right instanceof SubSelectExpression;
    }

    public String toString() {
        return left + " " + operator + (right == null ? "" : " " + right);
    }

    public Boolean matches(Object[] row, int[] indices) throws QueryException {
        int li = indices != null && indices.length > 0 ? indices[0] : 0;
        int ri = indices != null && indices.length > 1 ? indices[1] : li;
        if ((left.readsRow() && row[li] == null) || (right != null && right.readsRow() && row[ri] == null)) {
            return null;
        }
        Object a = left.valueOf(row, li);
        Object b = right == null ? null : right.valueOf(row, ri);
        switch (operator) {
        case IS_NULL:
            return a == null;
        case NOT_NULL:
            return a != null;
        case IS_TRUE:
            return Boolean.TRUE.equals(a);
        case IS_FALSE:
            return Boolean.FALSE.equals(a);
        case IN:
        case NOT_IN:
            boolean in = false;
            // Null list entries are skipped, so NOT IN over a list holding null can still be true,
            // unlike SQL, where such a NOT IN is unknown and drops the row.
            for (Object v : (Collection<?>) b) {
                in |= a != null && v != null && Values.compare(a, v, caseSensitive) == 0;
            }
            return a != null && in == operator.equals(IN);
        default:
            break;
        }
        // A null operand gives false here rather than SQL's unknown, so a NegatedExpression around
        // it turns true where the database would drop the row.
        if (a == null || b == null) {
            return false;
        }
        if (b instanceof Collection) {
            Collection<?> c = (Collection<?>) b;
            if (c.size() != 1) {
                throw new QueryException("A sub-select compared with " + operator + " returned " + c.size() + " rows");
            }
            b = c.iterator().next();
        }
        switch (operator) {
        case LIKE:
            return Values.like(a, b, caseSensitive);
        case NOT_LIKE:
            return !Values.like(a, b, caseSensitive);
        default:
            int cmp = Values.compare(a, b, caseSensitive);
            switch (operator) {
            case EQUAL:
                return cmp == 0;
            case NOT_EQUAL:
            case "!=":
                return cmp != 0;
            case LESS_THAN:
                return cmp < 0;
            case LESS_THAN_OR_EQUAL:
                return cmp <= 0;
            case GREATER_THAN:
                return cmp > 0;
            case GREATER_THAN_OR_EQUAL:
                return cmp >= 0;
            default:
                throw new QueryException("Unknown operator " + operator);
            }
        }
    }
}
