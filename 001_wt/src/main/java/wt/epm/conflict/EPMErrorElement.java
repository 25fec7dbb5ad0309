// Stand-in for the platform's error element of an EPM conflict: the objects concerned and the message (here because it extends the project's wt.conflict.MessageElement).
package wt.epm.conflict;

import wt.conflict.MessageElement;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.LocalizableMessage;

public class EPMErrorElement extends MessageElement {

    private static final long serialVersionUID = 1L;

    private EPMErrorType errorType;

    /** The target is a persistent object or a collection of them; an error has no information or warning type. */
    public EPMErrorElement(Object target, LocalizableMessage message) {
        super(null, message, toCollection(target));
    }

    public EPMErrorElement(EPMErrorType errorType, Object target, LocalizableMessage message) {
        this(target, message);
        this.errorType = errorType;
    }

    private static WTCollection toCollection(Object target) {
        if (target instanceof WTCollection) {
            return (WTCollection) target;
        }
        WTCollection objects = new WTArrayList();
        if (target != null) {
            objects.add(target);
        }
        return objects;
    }

    /** The message in the default locale. */
    public String getMsgString() {
        return getMessage() == null ? "" : getMessage().getLocalizedMessage(null);
    }

    public String toString() {
        return getMsgString();
    }
}
