package wt.events;

import com.ptc.core.meta.common.TypeIdentifier;

import java.beans.PropertyVetoException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.log4j.LogR;
import wt.services.ManagerServiceFactory;
import wt.type.TypedUtility;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * Keeps one branch per event key. Dispatching to a key also dispatches to every shorter key formed
 * by dropping the last "/" segment, up to "*".
 */
public class StandardKeyedEventDispatcher implements KeyedEventDispatcher {
    private static final String RESOURCE = "wt.events.eventsResource";
    private static final String CLASSNAME = StandardKeyedEventDispatcher.class.getName();
    private String dispatcherName = null;
    private Hashtable keyedEventBranches = new Hashtable();

    public static String generateEventKey(String[] arr) {
        if (arr != null && arr.length != 0) {
            StringBuffer sb = (new StringBuffer(64)).append("*");
            int i = 0;
            if (arr[i].equals("*")) {
                ++i;
            }

            while(i < arr.length) {
                sb.append("/").append(arr[i]);
                ++i;
            }

            return sb.toString();
        } else {
            return "*";
        }
    }

    /**
     * Lists the superclass chain root first, without Object. For example, class C extends B
     * extends A gives "A/B/C".
     */
    public static String generateClassKey(Class cl) {
        Class superclass = cl.getSuperclass();
        return superclass == Object.class ? cl.getName() : generateClassKey(superclass) + "/" + cl.getName();
    }

    public StandardKeyedEventDispatcher(String dispatcherName) {
        this.dispatcherName = dispatcherName;
    }

    public StandardKeyedEventDispatcher() {
        this.dispatcherName = null;
    }

    /**
     * An existing branch is kept and reused. Only a non-null class name or event type overwrites
     * its value. A veto of either change is rethrown as IllegalArgumentException with the
     * localized message.
     */
    public synchronized KeyedEventBranch addEventBranch(String eventKey, String eventClassName, String eventType) throws IllegalArgumentException {
        KeyedEventBranch branch = (KeyedEventBranch)this.keyedEventBranches.get(eventKey);
        if (branch == null) {
            branch = new StandardKeyedEventBranch(eventKey, eventClassName, eventType);
            this.keyedEventBranches.put(eventKey, branch);
        } else {
            try {
                if (eventClassName != null) {
                    branch.setEventClassName(eventClassName);
                }

                if (eventType != null) {
                    branch.setEventType(eventType);
                }
            } catch (PropertyVetoException e) {
                Object[] args = new Object[]{branch.toString()};
                throw new IllegalArgumentException(WTMessage.getLocalizedMessage("wt.events.eventsResource", "2", args));
            }
        }

        return branch;
    }

    public KeyedEventBranch getEventBranch(String eventKey) {
        return (KeyedEventBranch)this.keyedEventBranches.get(eventKey);
    }

    public KeyedEventBranch removeEventBranch(String eventKey) {
        KeyedEventBranch branch = (KeyedEventBranch)this.keyedEventBranches.remove(eventKey);
        if (branch != null) {
            // A removed branch also drops all of its listeners, so they stop receiving events even
            // if they still hold the branch.
            branch.removeAllEventsListener();
        }
        return branch;
    }

    public Enumeration getAllEventBranches() {
        return this.keyedEventBranches.elements();
    }

    /**
     * Creates the branch on first use, with a null class name and event type.
     */
    public synchronized void addEventListener(KeyedEventListener listener, String eventKey) {
        KeyedEventBranch branch = this.getEventBranch(eventKey);
        if (branch == null) {
            try {
                branch = this.addEventBranch(eventKey, null, null);
            } catch (IllegalArgumentException e) {
                System.out.println("Error exception should not happen! " + e);
            }
        }

        branch.addEventListener(listener);
    }

    public synchronized void removeEventListener(KeyedEventListener listener, String eventKey) {
        KeyedEventBranch branch = this.getEventBranch(eventKey);
        if (branch != null) {
            branch.removeEventListener(listener);
        }

    }

    public void dispatchEvent(Object event, String eventKey) {
        try {
            this.intDispatchEvent(event, eventKey, true, false);
        } catch (WTException e) {
            // Non-vetoable dispatch is not expected to raise WTException, so one arriving here is
            // rethrown unchecked.
            throw new RuntimeException("intDispatchEvent coded improperly:  WTException should not be thrown if isVetoable is false!!!");
        }
    }

    public void dispatchVetoableEvent(Object event, String eventKey) throws WTException {
        this.intDispatchEvent(event, eventKey, true, true);
    }

    public void dispatchMultiObjectEvent(Object event, String eventKey) {
        try {
            this.intDispatchEvent(event, eventKey, false, false);
        } catch (WTException e) {
            throw new RuntimeException("intDispatchEvent coded improperly:  WTException should not be thrown if isVetoable is false!!!");
        }
    }

    public void dispatchVetoableMultiObjectEvent(Object event, String eventKey) throws WTException {
        this.intDispatchEvent(event, eventKey, false, true);
    }

    public void printAllEventBranches() {
        Enumeration enumeration = this.getAllEventBranches();

        while(enumeration.hasMoreElements()) {
            KeyedEventBranch branch = (KeyedEventBranch)enumeration.nextElement();
            System.out.println(branch.toString());
        }

    }

    protected String truncateEventKey(String eventKey) {
        int i = eventKey.lastIndexOf("/");
        return i == -1 ? "" : eventKey.substring(0, i);
    }

    public Vector getKeyedEventBranches() {
        return null;
    }

    public void setKeyedEventBranches(Vector vector) throws WTPropertyVetoException {
    }

    /**
     * Dispatches to the branch for eventKey first, then recurses toward the root. A key with no
     * branch still passes the event on to its parent keys. In vetoable mode, a WTException from
     * any level skips all the remaining ancestor keys.
     */
    public void intDispatchEvent(Object event, String eventKey, boolean isSingleObject, boolean isVetoable) throws WTException {
        KeyedEventBranch branch = this.getEventBranch(eventKey);
        if (ManagerServiceFactory.VERBOSE_EVENTS && branch == null) {
            System.out.println("\tEventDispatcher: Event branch not found for eventKey: " + eventKey);
        }

        if (branch != null) {
            // Details are gathered only when the events info logger is enabled, so the iteration
            // costs nothing otherwise.
            if (EventDetailsLogger.DISPATCHED_EVENTS_INFO_LOGGER.isInfoEnabled()) {
                EventDetailsLogger.logDispatchedEventDetails(event, eventKey);
            }

            if (ManagerServiceFactory.VERBOSE_EVENTS) {
                System.out.println("\tEventDispatcher: Asking branch to dispatch eventKey: " + eventKey);
            }

            if (isVetoable) {
                if (isSingleObject) {
                    branch.dispatchVetoableEvent(event);
                } else {
                    branch.dispatchVetoableMultiObjectEvent(event);
                }
            } else if (isSingleObject) {
                branch.dispatchEvent(event);
            } else {
                branch.dispatchMultiObjectEvent(event);
            }
        }

        // propagate the event to the parent key until the root key is reached
        if (!eventKey.equals("*") && !eventKey.equals("")) {
            // Each level goes back through the public dispatch method that matches the mode. This
            // keeps the single/multi and vetoable flags the same all the way up.
            if (isVetoable) {
                if (isSingleObject) {
                    this.dispatchVetoableEvent(event, this.truncateEventKey(eventKey));
                } else {
                    this.dispatchVetoableMultiObjectEvent(event, this.truncateEventKey(eventKey));
                }
            } else if (isSingleObject) {
                this.dispatchEvent(event, this.truncateEventKey(eventKey));
            } else {
                this.dispatchMultiObjectEvent(event, this.truncateEventKey(eventKey));
            }
        }

    }

    private static class EventDetailsLogger {
        private static final Logger DISPATCHED_EVENTS_INFO_LOGGER = LogR.getLogger("wt.events.dispatcher.eventsInfo");

        private static void logDispatchedEventDetails(Object event, String eventKey) {
            WTCollection collection;
            Level previousLevel = DISPATCHED_EVENTS_INFO_LOGGER.getLevel();
            boolean levelChanged = false;
            if (DISPATCHED_EVENTS_INFO_LOGGER.isDebugEnabled()) {
                StringBuilder debugString = new StringBuilder();
                debugString.append("\n   =================================================================");
                debugString.append("\n===============    START EVENT INFO DETAILS FOR ACTION    ===============");
                debugString.append("\n   =================================================================\n");
                DISPATCHED_EVENTS_INFO_LOGGER.debug(debugString.toString());
                DISPATCHED_EVENTS_INFO_LOGGER.setLevel(Level.INFO);
                levelChanged = true;
            }

            if (DISPATCHED_EVENTS_INFO_LOGGER.isInfoEnabled()) {
                StringBuilder infoString = new StringBuilder();
                // The trace prefix depends only on whether the key contains "events.summary".
                String eventPrefix = eventKey.contains("events.summary") ? "SUMMARY_EVENT_TRACE" : "SERVICE_EVENT_TRACE";
                infoString.append(eventPrefix + "  EventDispatcher: Dispatching Event - Key: <" + eventKey + ">\n");
                if (event instanceof KeyedEvent) {
                    KeyedEvent keyedEvent = (KeyedEvent)event;
                    collection = getEventTargetCollectionToLog(keyedEvent.getEventTarget());
                    if (collection != null) {
                        try {
                            int ii = 0;

                            for(Iterator iterator = collection.persistableIterator(); iterator.hasNext(); ++ii) {
                                Persistable current = (Persistable)iterator.next();
                                TypeIdentifier typeIdentifier = TypedUtility.getTypeIdentifier(current);
                                infoString.append("          Event Target[" + ii + "] TypeIdentifier: " + typeIdentifier + "\n");
                                infoString.append("                          Classname: " + current.getClass().getName() + "\n");
                            }
                        } catch (WTException e) {
                            infoString.append("Exception occurred while iterating over event targets; Exception: " + e + "\n");
                        }
                    } else {
                        Object eventTarget = keyedEvent.getEventTarget();
                        infoString.append("          Event Target Classname: " + (eventTarget != null ? eventTarget.getClass().getName() : eventTarget) + "\n");
                    }
                } else {
                    infoString.append("        Event object not a KeyedEvent; Event: " + event + "\n");
                }

                DISPATCHED_EVENTS_INFO_LOGGER.info(infoString.toString());
            }

            if (levelChanged) {
                DISPATCHED_EVENTS_INFO_LOGGER.setLevel(previousLevel);
            }

        }

        /**
         * Normalizes the event target into a collection for logging. Map targets log their keys, a
         * Vector is copied, and a lone Persistable is wrapped. Any other target returns null, and
         * only its class name is logged.
         */
        private static WTCollection getEventTargetCollectionToLog(Object target) {
            WTCollection collection = null;
            if (target instanceof WTCollection) {
                collection = (WTCollection)target;
            } else if (target instanceof WTKeyedMap) {
                collection = ((WTKeyedMap)target).wtKeySet();
            } else if (target instanceof Vector) {
                collection = new WTArrayList((Vector)target);
            } else if (target instanceof Persistable) {
                collection = new WTArrayList();
                collection.add((Persistable)target);
            }

            return collection;
        }
    }
}
