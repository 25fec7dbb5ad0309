// Stand-in for the platform's keyed event listener that ignores every event until a method is overridden.
package wt.events;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class KeyedEventListenerAdapter implements KeyedEventListener {

    public void notifyEvent(Object event) {
    }

    public void notifyMultiObjectEvent(Object event) {
    }

    public void notifyVetoableEvent(Object event) throws WTException, WTPropertyVetoException {
    }

    public void notifyVetoableMultiObjectEvent(Object event) throws WTException, WTPropertyVetoException {
    }
}
