// Stand-in for the platform's service host: starts the services registered in wt/services/service.properties and dispatches keyed events to their listeners through the keyed event dispatcher.
package wt.services;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.events.KeyedEventListener;
import wt.events.StandardKeyedEventDispatcher;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class ManagerService {

    private static final Logger LOG = Logger.getLogger(ManagerService.class.getName());

    /** Started services by implementation class name; one instance serves all its interfaces. */
    private final Map<String, Object> managers = new HashMap<>();
    private final Set<String> starting = new HashSet<>();
    private final StandardKeyedEventDispatcher dispatcher = new StandardKeyedEventDispatcher();

    ManagerService() {
    }

    /** Starts every registered service; one that fails is logged and left out. */
    void startAll() {
        for (String key : new TreeSet<>(ServiceProperties.getProperties().stringPropertyNames())) {
            if (key.startsWith(ServiceProperties.SERVICE_PREFIX)) {
                try {
                    startService(key.substring(ServiceProperties.SERVICE_PREFIX.length()));
                } catch (RuntimeException | LinkageError e) {
                    String message = "Service not started: " + key + ": " + (e.getCause() != null ? e.getCause() : e);
                    LOG.error(message);
                    LOG.debug(message, e);
                    if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
                        System.err.println(message); // log4j is not set up, so the error would go unseen
                    }
                }
            }
        }
        try {
            dispatchVetoableEvent(new StandardManagerServiceEvent(StandardManagerServiceEvent.ALL_SERVICES_STARTED, this),
                    StandardManagerServiceEvent.generateEventKey(StandardManagerServiceEvent.ALL_SERVICES_STARTED));
        } catch (WTException e) {
            LOG.error("A listener failed on ALL_SERVICES_STARTED", e);
        }
    }

    /** The started implementation of the service interface (or implementation class) given. */
    public Object getManager(Class serviceClass) {
        return startService(serviceClass.getName());
    }

    private synchronized Object startService(String serviceName) {
        String implName = ServiceProperties.getProperties().getProperty(ServiceProperties.SERVICE_PREFIX + serviceName);
        if (implName == null) {
            if (!ServiceProperties.getProperties().containsValue(serviceName)) {
                throw new WTRuntimeException("No service registered for " + serviceName + " in " + ServiceProperties.RESOURCE);
            }
            implName = serviceName;
        }
        Object manager = managers.get(implName);
        if (manager != null) {
            return manager;
        }
        if (!starting.add(implName)) {
            throw new WTRuntimeException("Service " + implName + " is asked for while it starts");
        }
        try {
            manager = newManager(ServiceProperties.loadClass(implName));
            managers.put(implName, manager);
            return manager;
        } catch (Exception e) {
            throw new WTRuntimeException(e, "Unable to start service " + implName);
        } finally {
            starting.remove(implName);
        }
    }

    /** Uses the static factory new&lt;SimpleName&gt;() when there is one, else the no-argument constructor and initialize(). */
    private Object newManager(Class implClass) throws Exception {
        try {
            try {
                Method factory = implClass.getDeclaredMethod("new" + implClass.getSimpleName());
                if (Modifier.isStatic(factory.getModifiers())) {
                    factory.setAccessible(true);
                    return factory.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // no factory: built below
            }
            Constructor constructor = implClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object manager = constructor.newInstance();
            if (manager instanceof StandardManager) {
                ((StandardManager) manager).initialize();
            }
            return manager;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    public void addEventListener(KeyedEventListener listener, String eventKey) {
        dispatcher.addEventListener(listener, eventKey);
    }

    public void removeEventListener(KeyedEventListener listener, String eventKey) {
        dispatcher.removeEventListener(listener, eventKey);
    }

    public void dispatchEvent(Object event, String eventKey) {
        try {
            dispatch(event, eventKey, false);
        } catch (WTException e) {
            throw new WTRuntimeException(e);
        }
    }

    /** The first listener that throws stops the dispatch; its exception reaches the caller. */
    public void dispatchVetoableEvent(Object event, String eventKey) throws WTException {
        dispatch(event, eventKey, true);
    }

    /**
     * Through the dispatcher, listeners of the key and of each shorter key (dropping the last "/"
     * part, down to "*") are told. A multi-object event (collection or map target) reaches the
     * multi-object methods as it is and the single-object methods split into one event per object;
     * a single-object event reaches the multi-object methods as a one-object collection.
     */
    private void dispatch(Object event, String eventKey, boolean vetoable) throws WTException {
        Object[] singles = { event };
        Object multi = event;
        if (event instanceof KeyedEvent) {
            KeyedEvent keyed = (KeyedEvent) event;
            singles = keyed.isMultiObjectEvent() ? keyed.toSingleObjectEvents() : singles;
            multi = keyed.toMultiObjectEvent();
        }
        for (Object single : singles) {
            if (vetoable) {
                dispatcher.dispatchVetoableEvent(single, eventKey);
            } else {
                dispatcher.dispatchEvent(single, eventKey);
            }
        }
        if (vetoable) {
            dispatcher.dispatchVetoableMultiObjectEvent(multi, eventKey);
        } else {
            dispatcher.dispatchMultiObjectEvent(multi, eventKey);
        }
    }
}
