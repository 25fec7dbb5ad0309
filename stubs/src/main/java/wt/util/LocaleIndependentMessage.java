// Stand-in for the platform's message whose text is the same in every locale.
package wt.util;

import java.io.Serializable;
import java.util.Locale;

public class LocaleIndependentMessage implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;

    public LocaleIndependentMessage(String text) {
        this.text = text;
    }

    public String getLocalizedMessage(Locale locale) {
        return text;
    }

    public String toString() {
        return text;
    }
}
