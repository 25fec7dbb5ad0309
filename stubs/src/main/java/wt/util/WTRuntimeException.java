// Stand-in for the platform's unchecked exception carrying a localizable message and a nested cause.
package wt.util;

import java.util.Locale;

/**
 * The text is the WTMessage when given, else the string message, else the cause's
 * getLocalizedMessage; no-argument getters use the default locale.
 */
public class WTRuntimeException extends RuntimeException implements LocalizableMessage {

    private static final long serialVersionUID = 1L;

    private LocalizableMessage message;

    public WTRuntimeException(String message) {
        super(message);
    }

    public WTRuntimeException(Throwable cause) {
        super(cause);
    }

    public WTRuntimeException(Throwable cause, String message) {
        super(message, cause);
    }

    public WTRuntimeException(String resource, String key, Object[] args) {
        this.message = new WTMessage(resource, key, args);
    }

    public WTRuntimeException(Throwable cause, String resource, String key, Object[] args) {
        super(cause);
        this.message = new WTMessage(resource, key, args);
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
        return own == null && getCause() != null ? getCause().getLocalizedMessage() : own;
    }
}
