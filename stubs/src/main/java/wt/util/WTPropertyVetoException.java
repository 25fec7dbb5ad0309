// Stand-in for the platform's veto of a property change, with a localizable message.
package wt.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

/**
 * The text is the WTMessage built from resource, key and arguments, else the plain message;
 * no-argument getters use the default locale.
 */
public class WTPropertyVetoException extends PropertyVetoException implements LocalizableMessage {

    private static final long serialVersionUID = 1L;

    private final LocalizableMessage message;

    public WTPropertyVetoException(String resource, String key, Object[] args, PropertyChangeEvent evt) {
        super(key, evt);
        this.message = new WTMessage(resource, key, args);
    }

    public WTPropertyVetoException(Throwable cause, String resource, String key, Object[] args, PropertyChangeEvent evt) {
        this(resource, key, args, evt);
        initCause(cause);
    }

    public WTPropertyVetoException(String message, PropertyChangeEvent evt) {
        super(message, evt);
        this.message = null;
    }

    public WTPropertyVetoException(Throwable cause, String message, PropertyChangeEvent evt) {
        this(message, evt);
        initCause(cause);
    }

    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    public String getLocalizedMessage(Locale locale) {
        return message != null ? message.getLocalizedMessage(locale) : super.getMessage();
    }
}
