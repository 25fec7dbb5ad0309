package wt.build;

import wt.events.KeyedEvent;
import wt.util.WTException;

/**
 * Reacts to an event on the objects of build rules (the rules given are those of the event's objects).
 */
public interface BuildSourceEventDelegate {

	void processEvent(BuildRule[] rules, KeyedEvent event) throws WTException;
}
