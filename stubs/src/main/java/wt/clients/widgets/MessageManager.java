// Stand-in for the platform's message helpers of the admin clients.
package wt.clients.widgets;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {

    /** The text without its trailing line breaks. */
    public static String chop(String text) {
        return text == null ? "" : IBAUtility.chop(text);
    }

    /** The bundle's pattern for the key filled with the arguments; a missing bundle or key shows the key and its arguments. */
    public static String getLocalizedMessage(ResourceBundle bundle, String key, Object[] args) {
        try {
            if (bundle != null) {
                return MessageFormat.format(bundle.getString(key), args == null ? new Object[0] : args);
            }
        } catch (MissingResourceException e) {
            // shown as the key below
        }
        return key + (args == null ? "" : java.util.Arrays.toString(args));
    }
}
