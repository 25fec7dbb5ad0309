// Stand-in for the platform's string helpers.
package wt.util;

public final class WTStringUtilities {

    private WTStringUtilities() {
    }

    /** The part after the last separator, or the whole string when there is none. */
    public static String tail(String s, char separator) {
        return s == null ? null : s.substring(s.lastIndexOf(separator) + 1);
    }
}
