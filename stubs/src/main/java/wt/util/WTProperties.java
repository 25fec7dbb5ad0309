// Stand-in for the platform's site properties: the classpath resource wt.properties under the JVM's system properties.
package wt.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Caches, from the first getLocalProperties call, the wt.properties classpath resource if present,
 * then copies in the system properties, which win on equal keys; every server properties getter
 * returns that same object. reset clears it, reloads and sends listeners one event holding old and
 * new objects.
 */
public class WTProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static WTProperties local;
    private static final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

    public WTProperties(Properties defaults) {
        super(defaults);
    }

    public static synchronized WTProperties getLocalProperties() throws IOException {
        if (local == null) {
            WTProperties read = new WTProperties(null);
            try (InputStream in = WTProperties.class.getClassLoader().getResourceAsStream("wt.properties")) {
                if (in != null) {
                    read.load(in);
                }
            }
            read.putAll(System.getProperties());
            local = read;
        }
        return local;
    }

    public static WTProperties getServerProperties() throws IOException {
        return getLocalProperties();
    }

    public static WTProperties getServerProperties(java.net.URL codebase) throws IOException {
        return getServerProperties();
    }

    public static java.net.URL getServerCodebase() throws IOException {
        String codebase = getServerProperties().getProperty("wt.server.codebase");
        return codebase == null ? null : new java.net.URL(codebase);
    }

    /** Reads the properties again and tells the registered listeners. */
    public static void reset() throws IOException {
        WTProperties old;
        synchronized (WTProperties.class) {
            old = local;
            local = null;
        }
        WTProperties now = getLocalProperties();
        for (PropertyChangeListener l : listeners) {
            l.propertyChange(new PropertyChangeEvent(WTProperties.class, null, old, now));
        }
    }

    public static void addLocalPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    public boolean getProperty(String key, boolean defaultValue) {
        String v = getProperty(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v.trim());
    }

    public int getProperty(String key, int defaultValue) {
        String v = getProperty(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getProperty(String key, long defaultValue) {
        String v = getProperty(key);
        try {
            return v == null ? defaultValue : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
