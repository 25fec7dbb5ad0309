// Stand-in for the platform's description of one table column.
package wt.introspection;

import java.sql.Types;

/**
 * Maps the Java type to a java.sql.Types code: int and long give BIGINT, and unlisted types give
 * OTHER.
 */
public class ColumnDescriptor {

    private final String columnName;
    private final Class type;
    private final int length;

    ColumnDescriptor(String columnName, Class type, int length) {
        this.columnName = columnName;
        this.type = type;
        this.length = length;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The java.sql.Types code of the column. */
    public int getSQLType() {
        if (type == String.class) {
            return Types.VARCHAR;
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return Types.BIGINT;
        }
        if (type == boolean.class || type == Boolean.class) {
            return Types.BOOLEAN;
        }
        if (type == java.sql.Timestamp.class) {
            return Types.TIMESTAMP;
        }
        return Types.OTHER;
    }

    public int getLength() {
        return length;
    }
}
