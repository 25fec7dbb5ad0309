package wt.events;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Keeps its listeners in the order they were added and calls them in that order. A listener
 * added twice is called once.
 */
public class StandardKeyedEventBranch implements KeyedEventBranch {
    private final String eventKey;
    private String eventClassName;
    private String eventType;
    private final List<KeyedEventListener> listeners = new ArrayList<KeyedEventListener>();

    public StandardKeyedEventBranch(String eventKey, String eventClassName, String eventType) {
        this.eventKey = eventKey;
        this.eventClassName = eventClassName;
        this.eventType = eventType;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventClassName(String eventClassName) throws PropertyVetoException {
        this.eventClassName = eventClassName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) throws PropertyVetoException {
        this.eventType = eventType;
    }

    public synchronized void addEventListener(KeyedEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeEventListener(KeyedEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAllEventsListener() {
        listeners.clear();
    }

    private synchronized KeyedEventListener[] snapshot() {
        return listeners.toArray(new KeyedEventListener[listeners.size()]);
    }

    public void dispatchEvent(Object event) {
        for (KeyedEventListener listener : snapshot()) {
            listener.notifyEvent(event);
        }
    }

    public void dispatchMultiObjectEvent(Object event) {
        for (KeyedEventListener listener : snapshot()) {
            listener.notifyMultiObjectEvent(event);
        }
    }

    /**
     * The first veto stops the dispatch; a property veto is passed on as a WTException.
     */
    public void dispatchVetoableEvent(Object event) throws WTException {
        for (KeyedEventListener listener : snapshot()) {
            try {
                listener.notifyVetoableEvent(event);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }
    }

    public void dispatchVetoableMultiObjectEvent(Object event) throws WTException {
        for (KeyedEventListener listener : snapshot()) {
            try {
                listener.notifyVetoableMultiObjectEvent(event);
            } catch (WTPropertyVetoException e) {
                throw new WTException(e);
            }
        }
    }

    @Override
    public String toString() {
        return "KeyedEventBranch[" + eventKey + ", " + eventClassName + ", " + eventType + ", listeners=" + snapshot().length + "]";
    }
}
