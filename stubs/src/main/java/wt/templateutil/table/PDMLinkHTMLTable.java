// Stand-in for the platform's HTML table in the PDMLink page style (no collapsing in the stand-in).
package wt.templateutil.table;

public class PDMLinkHTMLTable extends WTHtmlTable {

    private boolean collapsingEnabled = true;

    public void setIsCollapsingEnabled(boolean collapsingEnabled) { this.collapsingEnabled = collapsingEnabled; }

    @Override
    protected String tableAttributes() {
        return " class=\"pdmlinkTable\"" + (collapsingEnabled ? " data-collapsible=\"true\"" : "");
    }
}
