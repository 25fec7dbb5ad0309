// Stand-in for the platform's service registry: reads every wt/services/service.properties on the class path.
package wt.services.applicationcontext.implementation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Keys: wt.services.service.&lt;interface&gt;=&lt;implementation&gt; and
 * wt.services.delegate.&lt;delegate interface&gt;/&lt;selector or empty&gt;/&lt;requestor class&gt;=&lt;implementation&gt;.
 * A resource found earlier on the class path wins over a later one for the same key.
 */
public class ServiceProperties {

    public static final String RESOURCE = "wt/services/service.properties";
    public static final String SERVICE_PREFIX = "wt.services.service.";
    public static final String DELEGATE_PREFIX = "wt.services.delegate.";

    private static Properties properties;

    public static synchronized Properties getProperties() {
        if (properties == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> urls = getClassLoader().getResources(RESOURCE);
                while (urls.hasMoreElements()) {
                    Properties one = new Properties();
                    try (InputStream in = urls.nextElement().openStream()) {
                        one.load(in);
                    }
                    for (String key : one.stringPropertyNames()) {
                        all.putIfAbsent(key, one.getProperty(key).trim());
                    }
                }
            } catch (IOException e) {
                throw new UnableToLoadServiceProperties(e);
            }
            properties = all;
        }
        return properties;
    }

    public static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ServiceProperties.class.getClassLoader();
    }

    public static Class loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, getClassLoader());
    }

    /**
     * The implementation registered for the delegate interface and selector, for the requestor
     * class or else the nearest of its superclasses and interfaces (java.lang.Object last).
     */
    public static String findDelegate(String serviceName, String selector, Class requestor) {
        String prefix = DELEGATE_PREFIX + serviceName + "/" + (selector == null ? "" : selector) + "/";
        for (Class c : hierarchy(requestor == null ? Object.class : requestor)) {
            String impl = getProperties().getProperty(prefix + c.getName());
            if (impl != null) {
                return impl;
            }
        }
        return null;
    }

    /** The class, then breadth first its superclass and interfaces, with Object at the end. */
    static List<Class> hierarchy(Class start) {
        Set<Class> seen = new LinkedHashSet<>();
        List<Class> queue = new ArrayList<>();
        queue.add(start);
        for (int i = 0; i < queue.size(); i++) {
            Class c = queue.get(i);
            if (c == null || c == Object.class || !seen.add(c)) {
                continue;
            }
            queue.add(c.getSuperclass());
            for (Class ifc : c.getInterfaces()) {
                queue.add(ifc);
            }
        }
        List<Class> order = new ArrayList<>(seen);
        order.add(Object.class);
        return order;
    }
}
