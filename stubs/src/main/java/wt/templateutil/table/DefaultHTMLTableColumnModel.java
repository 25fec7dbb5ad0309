// Stand-in for the platform's column model of an HTML table: the model columns the table shows, in order.
package wt.templateutil.table;

import java.util.ArrayList;
import java.util.List;

public class DefaultHTMLTableColumnModel {

    private final List<Integer> columns = new ArrayList<>();

    public void addColumn(int modelColumn) { columns.add(modelColumn); }

    public List<Integer> getColumns() { return columns; }
}
