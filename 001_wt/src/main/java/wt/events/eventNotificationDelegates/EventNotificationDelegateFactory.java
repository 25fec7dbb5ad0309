package wt.events.eventNotificationDelegates;

import java.lang.reflect.Method;

import wt.util.WTException;

/**
 * Helps the notification delegates describe their targets; the delegates themselves are found
 * through KeyedEvent.getEventNotificationDelegate.
 */
public class EventNotificationDelegateFactory {
    private static final EventNotificationDelegateFactory INSTANCE = new EventNotificationDelegateFactory();

    public static EventNotificationDelegateFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the object, from its getName(); null for an object without a name.
     */
    public String getObjectName(Object object) throws WTException {
        Method getter;
        try {
            getter = object.getClass().getMethod("getName");
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            Object name = getter.invoke(object);
            return name == null ? null : name.toString();
        } catch (ReflectiveOperationException e) {
            throw new WTException(e);
        }
    }
}
