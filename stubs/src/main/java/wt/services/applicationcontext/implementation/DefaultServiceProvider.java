// Stand-in for the platform's default delegate provider: finds wt.services.delegate.* entries of wt/services/service.properties.
package wt.services.applicationcontext.implementation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.ServiceNotFoundException;
import wt.services.applicationcontext.UnableToCreateServiceException;

public class DefaultServiceProvider implements ApplicationContextServices {

    private static final long serialVersionUID = 1L;

    public static Object getService(Class serviceClass, String selector) {
        return getService(serviceClass.getName(), selector, null);
    }

    public static Object getService(Class serviceClass, String selector, Object requestor) {
        return getService(serviceClass.getName(), selector, requestor);
    }

    /** A new delegate registered for the service, selector and the requestor's class or nearest supertype. */
    public static Object getService(String serviceName, String selector, Object requestor) {
        Class requestorClass = requestor == null ? Object.class : requestor.getClass();
        String impl = ServiceProperties.findDelegate(serviceName, selector, requestorClass);
        if (impl == null) {
            throw new ServiceNotFoundException(serviceName, selector, requestorClass);
        }
        return newDelegate(impl, requestor, serviceName, selector);
    }

    /**
     * Each call builds a new delegate through its no-argument constructor, and no instance is ever
     * reused, so every lookup returns a separate object; the platform's own provider can instead
     * return one shared instance for a delegate registered as a singleton.
     */
    static Object newDelegate(String impl, Object requestor, String serviceName, String selector) {
        try {
            Constructor constructor = ServiceProperties.loadClass(impl).getDeclaredConstructor();
            constructor.setAccessible(true);
            Object delegate = constructor.newInstance();
            if (delegate instanceof ApplicationContextChild) {
                ((ApplicationContextChild) delegate).setApplicationContext(new DefaultServiceProvider());
            }
            return delegate;
        } catch (Exception | LinkageError e) {
            throw new UnableToCreateServiceException(requestor, null, serviceName, e, selector,
                    requestor == null ? Object.class : requestor.getClass());
        }
    }

    public Object getService(Object requestor, Object object, String serviceName, String selector) {
        return getService(serviceName, selector, object);
    }

    public Map getServicesMap(Object requestor, Object[] objects, String serviceName, String selector) {
        Map<String, List<Object>> byImpl = new LinkedHashMap<>();
        for (Object object : objects) {
            String impl = getServiceImplementationName(requestor, object, serviceName, selector);
            byImpl.computeIfAbsent(impl, k -> new ArrayList<>()).add(object);
        }
        Map result = new LinkedHashMap();
        for (Map.Entry<String, List<Object>> entry : byImpl.entrySet()) {
            Object[] delegates = { newDelegate(entry.getKey(), requestor, serviceName, selector) };
            result.put(delegates, entry.getValue().toArray());
        }
        return result;
    }

    public String getServiceImplementationName(Object requestor, Object object, String serviceName, String selector) {
        Class requestorClass = object == null ? Object.class : object.getClass();
        String impl = ServiceProperties.findDelegate(serviceName, selector, requestorClass);
        if (impl == null) {
            throw new ServiceNotFoundException(serviceName, selector, requestorClass);
        }
        return impl;
    }
}
