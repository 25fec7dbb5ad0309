// Stand-in for the platform's error element of an EPM conflict: the objects concerned and the message.
package wt.epm.conflict;

import java.io.Serializable;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.LocalizableMessage;

public class EPMErrorElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WTCollection objects;
    private final LocalizableMessage message;

    /** The target is a persistent object or a collection of them. */
    public EPMErrorElement(Object target, LocalizableMessage message) {
        if (target instanceof WTCollection) {
            this.objects = (WTCollection) target;
        } else {
            this.objects = new WTArrayList();
            if (target != null) {
                this.objects.add(target);
            }
        }
        this.message = message;
    }

    private EPMErrorType errorType;
    private java.util.Collection objectProperties;

    public EPMErrorElement(EPMErrorType errorType, Object target, LocalizableMessage message) {
        this(target, message);
        this.errorType = errorType;
    }

    public EPMErrorType getErrorType() {
        return errorType;
    }

    /** Identifiers of the object attributes the error is about. */
    public void setObjectPropertiesCollection(java.util.Collection objectProperties) throws wt.util.WTPropertyVetoException {
        this.objectProperties = objectProperties;
    }

    public java.util.Collection getObjectPropertiesCollection() {
        return objectProperties;
    }

    public WTCollection getObjects() {
        return objects;
    }

    public LocalizableMessage getMessage() {
        return message;
    }

    /** The message in the default locale. */
    public String getMsgString() {
        return message == null ? "" : message.getLocalizedMessage(null);
    }

    public String toString() {
        return getMsgString();
    }
}
