// Stand-in for the platform's listener of keyed events, single- or multi-object, vetoable or not.
package wt.events;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public interface KeyedEventListener {

    void notifyEvent(Object event);

    void notifyMultiObjectEvent(Object event);

    void notifyVetoableEvent(Object event) throws WTException, WTPropertyVetoException;

    void notifyVetoableMultiObjectEvent(Object event) throws WTException, WTPropertyVetoException;
}
