// Stand-in for the platform's interface of a message that can be shown in a chosen locale.
package wt.util;

import java.util.Locale;

public interface LocalizableMessage {

    String getLocalizedMessage(Locale locale);
}
