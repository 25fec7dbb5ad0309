// Stand-in for the platform's HTML table of a template page: writes the rows of its model as an HTML table.
package wt.templateutil.table;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Properties;

import wt.htmlutil.TemplateOutputStream;
import wt.templateutil.processor.HTTPState;

public class WTHtmlTable {

    private RowDataTableModel model;
    private DefaultHTMLTableColumnModel columnModel;
    private Locale locale;
    private OutputStream stream;
    private boolean displayHeader = true;
    private boolean presentCheckBox = true;
    private HTTPState state;

    public void setLocale(Locale locale) { this.locale = locale; }

    public void setTableModel(RowDataTableModel model) { this.model = model; }

    public RowDataTableModel getTableModel() { return model; }

    public void setTableColumnModel(DefaultHTMLTableColumnModel columnModel) { this.columnModel = columnModel; }

    /** One shown column for each column of the model. */
    public void createDefaultColumnsFromModel() {
        for (int i = 0; i < model.getColumnCount(); i++)
            columnModel.addColumn(i);
    }

    public void setOutputStream(OutputStream stream) { this.stream = stream; }

    public void setDisplayHeader(boolean displayHeader) { this.displayHeader = displayHeader; }

    public void setPresentCheckBox(boolean presentCheckBox) { this.presentCheckBox = presentCheckBox; }

    public void setState(HTTPState state) { this.state = state; }

    /** Prepares the table for the page (the stand-in's tables need no page data). */
    public void init(Object page, Object form, Object query, Object action, Object contextObject) {
    }

    /** Writes the table: a header row when asked, then one row per model row, the cells HTML-escaped. */
    public void show(Properties formData) {
        PrintWriter out = TemplateOutputStream.getPrintWriter(stream, locale);
        out.println("<TABLE" + tableAttributes() + ">");
        if (displayHeader) {
            out.print("<TR>");
            if (presentCheckBox)
                out.print("<TH></TH>");
            for (int column : columnModel.getColumns())
                out.print("<TH>" + escape(model.getColumnName(column)) + "</TH>");
            out.println("</TR>");
        }
        for (int row = 0; row < model.getRowCount(); row++) {
            out.print("<TR>");
            if (presentCheckBox)
                out.print("<TD><INPUT type=\"checkbox\"></TD>");
            for (int column : columnModel.getColumns()) {
                Object value = model.getValueAt(row, column);
                out.print("<TD>" + escape(value == null ? "" : String.valueOf(value)) + "</TD>");
            }
            out.println("</TR>");
        }
        out.println("</TABLE>");
        out.flush();
    }

    protected String tableAttributes() {
        return " border=\"1\"";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
