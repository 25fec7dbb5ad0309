package wt.epm.listeners;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import wt.events.KeyedEvent;
import wt.fc.WTReference;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * This class defines a keyed event containing the persistable
 * object references of Workables that are targets of check-in
 * operations.
 */

public class EPMEventServiceEvent extends KeyedEvent {
    private static final String RESOURCE = "wt.epm.listeners.listenersResource";

    private static final String CLASSNAME = EPMEventServiceEvent.class
            .getName();

    /**
     * Event type indicating that a check-in operation has completed.
     */
    public  static final String CHECKIN_COMPLETE = "CHECKIN_COMPLETE";

    /**
     * ConfigSpec used in the Check-In Operation; may be null.
     */
    private ConfigSpec configSpec = null;

    public ConfigSpec getConfigSpec()
    {
      return configSpec;
    }

    /**
     * Constructs an event with the given type, target and config spec.
     *
     * @param eventType Register the action of the event.
     * @param eventTarget Register the target of the event.
     * @param configSpec ConfigSpec to be retrieved to reflect current state.
     */
    public EPMEventServiceEvent(String eventType, Vector eventTarget, ConfigSpec configSpec)
    throws WTException {
        super(eventType, eventTarget);
		this.configSpec = configSpec;
    }

    /**
     * Generate an event key from this class name and the event type.
     *
     * @param eventType The kind of changes occurred. "CREATE", "UPDATE",
     *                  "DELETE", etc.
     */
    public static String generateEventKey(String eventType) {
        // The key combines this class name with the event type, so listeners for this event's
        // types are kept apart from same-named types of other event classes.
        return KeyedEvent.generateEventKey(CLASSNAME, eventType);
    }

    /**
     * Return a Vector of persistable objects contained in this
     * object.
     *
     * @return Vector of the persistable objects targeted by this event.
     */
    public Vector getCheckedInObjects() {
        // The target is either a WTCollection of WTReferences (collection constructor) or a Vector
        // of objects (Vector constructor). References are resolved to their objects, and a Vector
        // target is returned as it is.
        Object targetObj = this.getEventTarget();
        if( targetObj instanceof WTCollection ) {
            Vector specObjs = new Vector();
            Iterator iter1 = ((WTCollection) targetObj).iterator() ;
            while( iter1.hasNext() ) {
                WTReference theWTReference = (WTReference) iter1.next() ;
                specObjs.add( theWTReference.getObject() );
            }
            return specObjs;
        }
        else {
        	return (Vector) targetObj; 
        }
    }

    /**
     * Constructs an event with the given type, target collection and config spec.
     *
     * @param eventType Register the action of the event.
     * @param eventTarget Register the target of the event.
     * @param configSpec ConfigSpec to be retrieved to reflect current state.
     */
	
    public EPMEventServiceEvent(String eventType, WTCollection eventTarget, ConfigSpec configSpec) {
        super(eventType, eventTarget);
		this.configSpec = configSpec;
    }

    /**
     * Convert the collection of checked in objects to a single event
     * whose target is a Vector of those objects.
     */
    @Override
    public KeyedEvent[] toSingleObjectEvents() throws WTException {
        KeyedEvent departEvent[] = new KeyedEvent[1];
        // Assumes this event was built with a WTCollection target. An event built with a Vector
        // target throws ClassCastException here.
        final Iterator events = ((WTCollection) getEventTarget()).iterator();
        final Vector redoVector = new Vector();
        while (events.hasNext()) {
            redoVector.add(((WTReference) events.next()).getObject());
        }
        // All targets are folded into one event of the same type and config spec, not one event
        // per object.
        departEvent[0] = new EPMEventServiceEvent(getEventType(), redoVector, getConfigSpec());
        return departEvent;
    }

    /**
     * Convert the event target to a single event whose target is a
     * WTArrayList of the objects.
     */
    @Override
    public KeyedEvent toMultiObjectEvent() {
        final WTCollection redoVector = new WTArrayList();
        redoVector.addAll((Collection) getEventTarget());
        // The config spec is carried over so listeners of the rebuilt event see the same check-in
        // configuration.
        final EPMEventServiceEvent departEvent =
            new EPMEventServiceEvent(getEventType(), redoVector, getConfigSpec());
        return departEvent;
    }

}
