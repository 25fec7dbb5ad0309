// Stand-in for the platform's reader of dates typed as text.
package wt.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import wt.util.WTException;

public class DateHelper {

    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

    private final Date date;

    /** Reads the text in one of the usual date forms. */
    public DateHelper(String text) throws WTException {
        Date found = null;
        for (String p : PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                found = f.parse(text.trim());
                break;
            } catch (ParseException e) {
                // try the next form
            }
        }
        if (found == null) {
            throw new WTException("Not a date: " + text);
        }
        date = found;
    }

    public Date getDate() {
        return date;
    }
}
