// Stand-in for the platform's reading of a browser's Accept-Language header.
package wt.httpgw;

import java.util.Locale;
import java.util.Vector;

public class LanguagePreference {

    /** The header's languages in the order given (weights ignored); the default locale when none. */
    public static Vector getAcceptLanguagePreferences(String acceptLanguage) {
        Vector locales = new Vector();
        if (acceptLanguage != null) {
            for (String part : acceptLanguage.split(",")) {
                String tag = part.split(";")[0].trim();
                if (!tag.isEmpty() && !tag.equals("*")) {
                    locales.add(Locale.forLanguageTag(tag));
                }
            }
        }
        if (locales.isEmpty()) {
            locales.add(Locale.getDefault());
        }
        return locales;
    }
}
