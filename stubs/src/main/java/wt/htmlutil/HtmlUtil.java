// Stand-in for the platform's HTML page helpers.
package wt.htmlutil;

public class HtmlUtil {

    public static String beginHtml(String title) {
        return "<html><head><title>" + title + "</title></head><body>";
    }

    public static String endHtml() {
        return "</body></html>";
    }
}
