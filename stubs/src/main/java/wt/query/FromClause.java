// Stand-in for the platform's list of the classes a query reads.
package wt.query;

import wt.util.WTPropertyVetoException;

public class FromClause {

    private final QuerySpec spec;
    private String aliasPrefix = "A";

    FromClause(QuerySpec spec) {
        this.spec = spec;
    }

    public TableExpression getTableExpressionAt(int index) {
        return spec.getTableAt(index);
    }

    public void setAliasPrefix(String aliasPrefix) throws WTPropertyVetoException {
        this.aliasPrefix = aliasPrefix;
    }

    /** The alias of the class at the index: the prefix and the index. */
    public String getAliasAt(int index) {
        return aliasPrefix + index;
    }

    /** The index of the first class assignable to the given one, or -1. */
    public int getPosition(Class queryClass) {
        for (int i = 0; i < spec.getFromClassCount(); i++) {
            if (queryClass.isAssignableFrom(spec.getClassAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
