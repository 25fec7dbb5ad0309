package wt.epm.util;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import wt.epm.conflict.EPMErrorElement;
import wt.epm.conflict.EPMNonOverrideableConflictException;
import wt.fc.collections.WTCollection;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Gathers, during one CAD operation, the conflicts the user cannot override (an object and its
 * message each), then throws them together as one exception of the operation's kind.
 */
public class EPMNonoverridableConflicts {

    /** Conflicts of a workspace check-in. */
    public static class CheckinException extends EPMNonOverrideableConflictException {
        static final long serialVersionUID = 1;

        public CheckinException(Collection errors, LocalizableMessage message) {
            super(errors, message);
        }
    }

    /** Conflicts of a workspace check-out. */
    public static class CheckoutException extends EPMNonOverrideableConflictException {
        static final long serialVersionUID = 1;

        public CheckoutException(Collection errors, LocalizableMessage message) {
            super(errors, message);
        }
    }

    /** Conflicts of an undo check-out. */
    public static class UndoCheckoutException extends EPMNonOverrideableConflictException {
        static final long serialVersionUID = 1;

        public UndoCheckoutException(Collection errors, LocalizableMessage message) {
            super(errors, message);
        }
    }

    private final String resource;
    private final String key;
    private final Class exceptionClass;
    private final List<EPMErrorElement> errors = new ArrayList<EPMErrorElement>();

    /** Conflicts thrown as the exception class, their keys in EPMNonoverridableConflictsRB. */
    public EPMNonoverridableConflicts(Class exceptionClass) {
        this(EPMNonoverridableConflictsRB.class.getName(), null, exceptionClass);
    }

    /** Conflicts thrown as the exception class under the message key of the resource; their keys are in the resource too. */
    public EPMNonoverridableConflicts(String resource, String key, Class exceptionClass) {
        this.resource = resource;
        this.key = key;
        this.exceptionClass = exceptionClass;
    }

    public void addError(Object object, String messageKey, Object[] args) {
        addError(object, new WTMessage(resource, messageKey, args));
    }

    public void addError(Object object, LocalizableMessage message) {
        errors.add(new EPMErrorElement(object, message));
    }

    /** One conflict, of the message, for each of the objects. */
    public void addErrors(WTCollection objects, LocalizableMessage message) throws WTException {
        for (Iterator it = objects.persistableIterator(); it.hasNext();)
            addError(it.next(), message);
    }

    /** One conflict with the message key for each of the objects (or their identifiers). */
    public void addObjects(String messageKey, Collection objects) {
        for (Object object : objects)
            addError(object, messageKey, null);
    }

    public boolean isConflicts() {
        return !errors.isEmpty();
    }

    /** Throws the gathered conflicts as one exception of the operation's kind. */
    public void throwException() throws WTException {
        WTMessage message = key == null ? null : new WTMessage(resource, key, null);
        WTException exception;
        try {
            if (EPMNonOverrideableConflictException.class.isAssignableFrom(exceptionClass)) {
                Constructor c = exceptionClass.getConstructor(Collection.class, LocalizableMessage.class);
                exception = (WTException) c.newInstance(new ArrayList<EPMErrorElement>(errors), message);
            } else {
                String text = (message == null ? "" : message.getLocalizedMessage(null) + " ") + errors;
                exception = (WTException) exceptionClass.getConstructor(String.class).newInstance(text);
            }
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
        throw exception;
    }
}
