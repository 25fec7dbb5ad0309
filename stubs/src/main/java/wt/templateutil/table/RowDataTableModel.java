// Stand-in for the platform's HTML table model of row objects: each column an attribute of the row objects, read through its getter.
package wt.templateutil.table;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import wt.util.WTMessage;

public class RowDataTableModel implements TableHeaderSetter {

    private Vector rows = new Vector();
    private Vector columns = new Vector();
    private Locale locale;
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public void setRowDataObjects(Vector rows) { this.rows = rows == null ? new Vector() : rows; }

    /** The attribute names of the columns. */
    public void setTableColumns(Vector columns) { this.columns = columns == null ? new Vector() : columns; }

    public void setLocale(Locale locale) { this.locale = locale; }

    public int getRowCount() { return rows.size(); }

    public int getColumnCount() { return columns.size(); }

    public void setHeaderFromResource(String resource, String key, String column) {
        headers.put(column, WTMessage.getLocalizedMessage(resource, key, null, locale));
    }

    /** The header of the column: the one set from a resource, else the attribute name. */
    public String getColumnName(int column) {
        String name = String.valueOf(columns.get(column));
        return headers.getOrDefault(name, name);
    }

    /** Puts a value in a cell in place of the row object's attribute. */
    public void setValueAt(Object value, int row, int column) { values.put(row + "," + column, value); }

    /** The cell's value: one set, else the attribute of the row object read through getX() or isX(). */
    public Object getValueAt(int row, int column) {
        String key = row + "," + column;
        if (values.containsKey(key))
            return values.get(key);
        Object object = rows.get(row);
        String attribute = String.valueOf(columns.get(column));
        String suffix = attribute.isEmpty() ? attribute : Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                return object.getClass().getMethod(prefix + suffix).invoke(object);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }
}
