// Stand-in for the platform's message listing several localizable messages.
package wt.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * Localizes LocalizableMessage elements and writes others with String.valueOf; toString uses the
 * default locale.
 */
public class LocalizableMessageCollection implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final Collection messages;

    public LocalizableMessageCollection(Collection messages) {
        this.messages = messages;
    }

    /** The messages separated by commas. */
    public String getLocalizedMessage(Locale locale) {
        StringBuilder b = new StringBuilder();
        for (Object m : messages) {
            b.append(b.length() == 0 ? "" : ", ")
                    .append(m instanceof LocalizableMessage ? ((LocalizableMessage) m).getLocalizedMessage(locale) : String.valueOf(m));
        }
        return b.toString();
    }

    public String toString() {
        return getLocalizedMessage(Locale.getDefault());
    }
}
