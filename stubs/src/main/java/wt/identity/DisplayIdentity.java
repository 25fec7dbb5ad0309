// Stand-in for the platform's displayable identity of an object: its type and its identifier.
package wt.identity;

import java.io.Serializable;
import java.util.Locale;

import wt.util.LocalizableMessage;
import wt.util.WTMessage;

public class DisplayIdentity implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String identifier;

    public DisplayIdentity(String type, String identifier) {
        this.type = type;
        this.identifier = identifier;
    }

    public LocalizableMessage getDisplayType() {
        return new WTMessage(null, type, null);
    }

    public LocalizableMessage getDisplayIdentifier() {
        return new WTMessage(null, identifier, null);
    }

    /**
     * The locale is ignored here, while the platform's class localizes the type and identifier for
     * it.
     */
    public String getLocalizedMessage(Locale locale) {
        return type + " - " + identifier;
    }

    @Override
    public String toString() {
        return getLocalizedMessage(Locale.getDefault());
    }
}
