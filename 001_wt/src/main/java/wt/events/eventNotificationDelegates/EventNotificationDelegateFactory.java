package wt.events.eventNotificationDelegates;

import java.lang.reflect.Method;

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
     * The name of the object, from its getName(), or null.
     */
    public String getObjectName(Object object) {
        try {
            Method getter = object.getClass().getMethod("getName");
            Object name = getter.invoke(object);
            return name == null ? null : name.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
