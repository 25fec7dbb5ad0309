// Stand-in for the platform's checked exception carrying a localizable message and a nested cause.
package wt.util;

import java.util.Locale;

/**
 * The text comes from the given WTMessage or message list, else the string message, else the
 * cause's, localized when the cause is a LocalizableMessage; the no-argument getters use the
 * default locale.
 */
public class WTException extends Exception implements LocalizableMessage {

    private static final long serialVersionUID = 1L;

    private LocalizableMessage message;

    public WTException() {
    }

    public WTException(String message) {
        super(message);
    }

    public WTException(Throwable cause) {
        super(cause);
    }

    public WTException(Throwable cause, String message) {
        super(message, cause);
    }

    public WTException(String resource, String key, Object[] args) {
        this.message = new WTMessage(resource, key, args);
    }

    public WTException(Throwable cause, String resource, String key, Object[] args) {
        super(cause);
        this.message = new WTMessage(resource, key, args);
    }

    public WTException(WTMessage message) {
        this.message = message;
    }

    /** Several messages shown one after the other. */
    public WTException(Object[] messages) {
        this.message = locale -> {
            StringBuilder b = new StringBuilder();
            for (Object m : messages) {
                b.append(b.length() == 0 ? "" : "\n")
                        .append(m instanceof LocalizableMessage ? ((LocalizableMessage) m).getLocalizedMessage(locale) : m);
            }
            return b.toString();
        };
    }

    public Throwable getNestedThrowable() {
        return getCause();
    }

    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale) {
        if (message != null) {
            return message.getLocalizedMessage(locale);
        }
        String own = super.getMessage();
        if (own == null && getCause() != null) {
            return getCause() instanceof LocalizableMessage
                    ? ((LocalizableMessage) getCause()).getLocalizedMessage(locale) : getCause().getLocalizedMessage();
        }
        return own;
    }
}
