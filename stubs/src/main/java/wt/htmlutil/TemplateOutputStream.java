// Stand-in for the platform's output of HTML templates: the writer a template processor prints a page with.
package wt.htmlutil;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TemplateOutputStream {

    /** A UTF-8 writer on the stream that flushes at each line, so that it keeps order with other writers of the stream. */
    public static PrintWriter getPrintWriter(OutputStream stream, Locale locale) {
        return new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8), true);
    }
}
