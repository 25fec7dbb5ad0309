// Stand-in for the platform's standard date formats, by pattern or by number.
package wt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Maps three format numbers to SimpleDateFormat patterns; others throw IllegalArgumentException.
 * Parsing uses the default locale and zone.
 */
public final class WTStandardDateFormat {

    /** The numbered formats the project uses. */
    private static final Map<Integer, String> FORMATS = Map.of(3, "yyyy-MM-dd HH:mm:ss z", 22, "MM/dd/yyyy", 25, "yyyy-MM-dd HH:mm:ss");

    private WTStandardDateFormat() {
    }

    private static String pattern(int format) {
        String p = FORMATS.get(format);
        if (p == null) {
            throw new IllegalArgumentException("Unknown date format " + format);
        }
        return p;
    }

    public static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    public static Date parse(String text, int format) throws ParseException {
        return parse(text, pattern(format));
    }

    public static String format(Date date, int format, Locale locale, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern(format), locale);
        f.setTimeZone(zone);
        return f.format(date);
    }
}
