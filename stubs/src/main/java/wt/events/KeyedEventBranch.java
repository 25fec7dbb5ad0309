package wt.events;

import java.beans.PropertyVetoException;

import wt.util.WTException;

/**
 * The listeners of one event key, with the class name and type of the events sent under it.
 */
public interface KeyedEventBranch {
    public String getEventKey();

    public void setEventClassName(String eventClassName) throws PropertyVetoException;

    public String getEventType();

    public void setEventType(String eventType) throws PropertyVetoException;

    public void addEventListener(KeyedEventListener listener);

    public void removeEventListener(KeyedEventListener listener);

    public void removeAllEventsListener();

    public void dispatchEvent(Object event);

    public void dispatchVetoableEvent(Object event) throws WTException;

    public void dispatchMultiObjectEvent(Object event);

    public void dispatchVetoableMultiObjectEvent(Object event) throws WTException;
}
