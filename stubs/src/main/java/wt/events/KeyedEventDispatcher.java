package wt.events;

import java.util.Enumeration;

import wt.util.WTException;

/**
 * Dispatches events to the listeners of their key and of every shorter key.
 */
public interface KeyedEventDispatcher {
    public KeyedEventBranch addEventBranch(String eventKey, String eventClassName, String eventType) throws IllegalArgumentException;

    public KeyedEventBranch getEventBranch(String eventKey);

    public Enumeration getAllEventBranches();

    public void addEventListener(KeyedEventListener listener, String eventKey);

    public void removeEventListener(KeyedEventListener listener, String eventKey);

    public void dispatchEvent(Object event, String eventKey);

    public void dispatchVetoableEvent(Object event, String eventKey) throws WTException;

    public void dispatchMultiObjectEvent(Object event, String eventKey);

    public void dispatchVetoableMultiObjectEvent(Object event, String eventKey) throws WTException;
}
