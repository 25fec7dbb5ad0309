// Stand-in for the platform's displayable identity of an object: its type and its identifier.
package wt.identity;

import java.io.Serializable;
import java.util.Locale;

import wt.util.LocalizableMessage;

public class DisplayIdentity implements LocalizableMessage, Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String identifier;

    public DisplayIdentity(String type, String identifier) {
        this.type = type;
        this.identifier = identifier;
    }

    public LocalizableMessage getDisplayType() {
        return new Text(type);
    }

    public LocalizableMessage getDisplayIdentifier() {
        return new Text(identifier);
    }

    public String getLocalizedMessage(Locale locale) {
        return type + " - " + identifier;
    }

    @Override
    public String toString() {
        return getLocalizedMessage(Locale.getDefault());
    }

    private static class Text implements LocalizableMessage, Serializable {

        private static final long serialVersionUID = 1L;

        private final String text;

        Text(String text) {
            this.text = text;
        }

        public String getLocalizedMessage(Locale locale) {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
