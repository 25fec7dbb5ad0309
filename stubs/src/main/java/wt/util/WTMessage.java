// Stand-in for the platform's localized message: a resource bundle name, a key and arguments.
package wt.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats on request, in the given locale or the default for null; LocalizableMessage arguments
 * are localized first, and MessageFormat runs only when there are arguments. getMessages fans out
 * the first array argument: {"a", {x, y}} gives messages with {"a", x} and {"a", y}.
 */
public class WTMessage implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final String resource;
    private final String key;
    private final Object[] args;

    public WTMessage(String resource, String key, Object[] args) {
        this.resource = resource;
        this.key = key;
        this.args = args;
    }

    /** One message per element of the array among the arguments (the other arguments repeated). */
    public static WTMessage[] getMessages(String resource, String key, Object[] args) {
        int at = -1;
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] instanceof Object[]) {
                at = i;
                break;
            }
        }
        if (at < 0) {
            return new WTMessage[] { new WTMessage(resource, key, args) };
        }
        Object[] values = (Object[]) args[at];
        WTMessage[] messages = new WTMessage[values.length];
        for (int v = 0; v < values.length; v++) {
            Object[] one = args.clone();
            one[at] = values[v];
            messages[v] = new WTMessage(resource, key, one);
        }
        return messages;
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale) {
        return getLocalizedMessage(resource, key, args, locale);
    }

    public static String getLocalizedMessage(String resource, String key, Object[] args) {
        return getLocalizedMessage(resource, key, args, Locale.getDefault());
    }

    /** Formats the bundle's pattern for the key; a missing bundle or key shows the key and its arguments. */
    public static String getLocalizedMessage(String resource, String key, Object[] args, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        Object[] shown = null;
        if (args != null) {
            shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof LocalizableMessage
                        ? ((LocalizableMessage) args[i]).getLocalizedMessage(locale) : args[i];
            }
        }
        String pattern = null;
        if (resource != null && key != null) {
            try {
                pattern = ResourceBundle.getBundle(resource, locale).getString(key);
            } catch (MissingResourceException | ClassCastException e) {
                pattern = null;
            }
        }
        if (pattern == null) {
            StringBuilder sb = new StringBuilder(String.valueOf(key));
            if (shown != null) {
                for (Object o : shown) {
                    sb.append(' ').append(o);
                }
            }
            return sb.toString();
        }
        return shown == null || shown.length == 0 ? pattern : new MessageFormat(pattern, locale).format(shown);
    }

    public String toString() {
        return getLocalizedMessage();
    }
}
