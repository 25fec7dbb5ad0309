// Stand-in for the platform's service host: starts the services registered in wt/services/service.properties and dispatches keyed events to their listeners.
package wt.services;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

import wt.events.KeyedEvent;
import wt.events.KeyedEventListener;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;

public class ManagerService {

    private static final Logger LOG = Logger.getLogger(ManagerService.class.getName());

    /** Started services by implementation class name; one instance serves all its interfaces. */
    private final Map<String, Object> managers = new HashMap<>();
    private final Set<String> starting = new HashSet<>();
    private final Map<String, List<KeyedEventListener>> listeners = new HashMap<>();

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

    public synchronized void addEventListener(KeyedEventListener listener, String eventKey) {
        listeners.computeIfAbsent(eventKey, k -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeEventListener(KeyedEventListener listener, String eventKey) {
        List<KeyedEventListener> list = listeners.get(eventKey);
        if (list != null) {
            list.remove(listener);
        }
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
     * Listeners of the key and of each shorter key (dropping the last "/" part, down to "*") are
     * told, in the order they were added. A multi-object event (collection or map target) reaches
     * the multi-object methods as it is and the single-object methods split into one event per
     * object; a single-object event reaches the multi-object methods as a one-object collection.
     */
    private void dispatch(Object event, String eventKey, boolean vetoable) throws WTException {
        Object[] singles = null;
        Object multi = null;
        for (String key = eventKey; key != null; key = parentKey(key)) {
            List<KeyedEventListener> list;
            synchronized (this) {
                list = listeners.containsKey(key) ? new ArrayList<>(listeners.get(key)) : null;
            }
            if (ManagerServiceFactory.VERBOSE_EVENTS) {
                System.out.println("ManagerService: " + (vetoable ? "vetoable " : "") + event + " to " + (list == null ? 0 : list.size()) + " listeners of " + key);
            }
            if (list == null) {
                continue;
            }
            if (singles == null) {
                if (event instanceof KeyedEvent) {
                    KeyedEvent keyed = (KeyedEvent) event;
                    singles = keyed.isMultiObjectEvent() ? keyed.toSingleObjectEvents() : new Object[] { keyed };
                    multi = keyed.toMultiObjectEvent();
                } else {
                    singles = new Object[] { event };
                    multi = event;
                }
            }
            for (KeyedEventListener listener : list) {
                if (!vetoable) {
                    for (Object single : singles) {
                        listener.notifyEvent(single);
                    }
                    listener.notifyMultiObjectEvent(multi);
                    continue;
                }
                try {
                    for (Object single : singles) {
                        listener.notifyVetoableEvent(single);
                    }
                    listener.notifyVetoableMultiObjectEvent(multi);
                } catch (WTPropertyVetoException e) {
                    throw new WTException((Throwable) e);
                }
            }
        }
    }

    private static String parentKey(String key) {
        int i = key.lastIndexOf('/');
        return i < 0 ? null : key.substring(0, i);
    }
}
