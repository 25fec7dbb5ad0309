// Stand-in for the platform's query value of an attribute (a getter path such as "masterReference.key.id") of a queried class.
package wt.query;

import wt.util.WTPropertyVetoException;

public class ClassAttribute implements ColumnExpression {

    private final Class queryClass;
    private final String attribute;

    public ClassAttribute(Class queryClass, String attribute) {
        this.queryClass = queryClass;
        this.attribute = attribute;
    }

    /**
     * The alias is stored, but nothing in this stub reads it, whereas the platform uses a column
     * alias in the SQL it generates.
     */
    public void setColumnAlias(String alias) throws WTPropertyVetoException {
        this.alias = alias;
    }

    private String alias;

    public String toString() {
        return attribute;
    }

    public Class getClassName() {
        return queryClass;
    }

    public String getColumnName() {
        return attribute;
    }

    public Object valueOf(Object[] row, int classIndex) throws QueryException {
        Object target = row[classIndex];
        return target == null ? null : Values.attribute(target, attribute);
    }

    public boolean readsRow() {
        return true;
    }
}
