// Stand-in for the platform's event with a type and a target, dispatched under a key made of its class name and type.
package wt.events;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;

public class KeyedEvent implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final String NOTIFICATION_DELEGATE = "wt.events.eventNotificationDelegates.StandardEventNotificationDelegate";

    private String eventType;
    private Object eventTarget;

    public KeyedEvent(String eventType, Object eventTarget) {
        this.eventType = eventType;
        this.eventTarget = eventTarget;
    }

    /** The key is "*" / class name / event type; a listener on a shorter key also hears it. */
    public static String generateEventKey(String className, String eventType) {
        return "*/" + className + "/" + eventType;
    }

    public static String generateEventKey(Class eventClass, String eventType) {
        return generateEventKey(eventClass.getName(), eventType);
    }

    public String getEventKey() {
        return generateEventKey(getClass(), eventType);
    }

    public String getEventType() {
        return eventType;
    }

    public Object getEventTarget() {
        return eventTarget;
    }

    /** A WTCollection or WTKeyedMap target makes a multi-object event. */
    public boolean isMultiObjectEvent() {
        return eventTarget instanceof WTCollection || eventTarget instanceof WTKeyedMap;
    }

    /** One event per object of a WTCollection target; any other event stands as it is. */
    public KeyedEvent[] toSingleObjectEvents() throws WTException {
        if (!(eventTarget instanceof WTCollection)) {
            return new KeyedEvent[] { this };
        }
        List<KeyedEvent> events = new ArrayList<>();
        for (Iterator i = ((WTCollection) eventTarget).persistableIterator(); i.hasNext();) {
            events.add(withTarget(i.next()));
        }
        return events.toArray(new KeyedEvent[0]);
    }

    /** A Persistable target in a WTArrayList; any other event stands as it is. */
    public KeyedEvent toMultiObjectEvent() {
        if (eventTarget instanceof Persistable) {
            WTArrayList targets = new WTArrayList();
            targets.add(eventTarget);
            return withTarget(targets);
        }
        return this;
    }

    /**
     * A new event notification delegate for the target: the one registered as
     * wt.services.delegate.wt.events.eventNotificationDelegates.StandardEventNotificationDelegate/&lt;event type&gt;/&lt;event class&gt;
     * (the event's superclasses tried in turn), initialized through its initialize(KeyedEvent, Object, operation)
     * whose operation parameter is an enum: operation is the index of the constant passed.
     */
    public <D> D getEventNotificationDelegate(Object target, int operation) throws WTException {
        Object delegate = DefaultServiceProvider.getService(NOTIFICATION_DELEGATE, eventType, this);
        try {
            for (Method method : delegate.getClass().getMethods()) {
                Class[] types = method.getParameterTypes();
                if (method.getName().equals("initialize") && types.length == 3 && types[0] == KeyedEvent.class && types[2].isEnum()) {
                    method.invoke(delegate, this, target, types[2].getEnumConstants()[operation]);
                    break;
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new WTException((Throwable) e);
        }
        return (D) delegate;
    }

    private KeyedEvent withTarget(Object target) {
        try {
            KeyedEvent copy = (KeyedEvent) clone();
            copy.eventTarget = target;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + eventType + "]";
    }
}
