// Stand-in for the platform's font helper: a font of the same style and size that shows the locale's script.
package wt.clients.util;

import java.awt.Font;
import java.util.Locale;

public class FontUtility {

    /** The font itself when it shows the locale's language, else the logical Dialog font of that style and size. */
    public static Font getCrossLocaleFont(Font font, Locale locale) {
        String sample = locale.getDisplayLanguage(locale);
        return font.canDisplayUpTo(sample) == -1 ? font : new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }
}
