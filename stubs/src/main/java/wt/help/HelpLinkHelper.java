// Stand-in for the platform's builder of links to help pages: the page under the help folder of the locale.
package wt.help;

import java.util.Locale;

public class HelpLinkHelper {

    public static String createHelpHREF(String base, String page, Locale locale) {
        return (base == null ? "" : base + "/") + "wt/helpfiles/help_" + locale.getLanguage() + "/" + page;
    }
}
