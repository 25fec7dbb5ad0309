// Stand-in for the platform's helpers of the attribute (IBA) clients.
package wt.clients.widgets;

public class IBAUtility {

    /** The text without its trailing line breaks. */
    public static String chop(String text) {
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        return text.substring(0, end);
    }
}
