// Stand-in for the platform's preference service: preference values kept in memory, per key, client and container, over the
// definitions with their defaults in the classpath resource wt/preference/preferences.properties.
package wt.preference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import wt.inf.container.WTContainer;
import wt.org.WTUser;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;

public class PreferenceService {

    private static final String DEFINITIONS = "wt/preference/preferences.properties";

    private final List<PreferenceInstance> instances = new ArrayList<>();
    private Properties definitions;

    /** Sets the value for key and client in container, or site-wide when container is null. */
    public synchronized void setValue(String key, String client, WTContainer container, Object value) throws WTException {
        instances.removeIf(i -> i.getKey().equals(key) && i.getClient().equals(client) && i.getContainer() == container);
        instances.add(new PreferenceInstance(key, client, container, value));
    }

    /** The container's value, else the site-wide one, else the definition's default (null without one). */
    public Object getValue(String key, String client, WTContainer container) throws WTException {
        return PreferenceHelper.getValueFromAllInstances(getInstances(key, client, container), getPreferenceDefinition(key),
                getPreferenceClient(client));
    }

    /** The value for the container referenced (site-wide when null); the user argument is not used by the stand-in. */
    public Object getValue(wt.inf.container.WTContainerRef containerRef, String key, String client, WTUser user) throws WTException {
        return getValue(key, client, containerRef == null ? null : containerRef.getReferencedContainer());
    }

    /** The site-wide value. */
    public Object getValue(String key, String client) throws WTException {
        return getValue(key, client, (WTContainer) null);
    }

    /** A default of true or false is a Boolean, any other a String. */
    public PreferenceDefinition getPreferenceDefinition(String key) throws WTException {
        String value = getDefinitions().getProperty(key);
        return new PreferenceDefinition(key, "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value);
    }

    private synchronized Properties getDefinitions() throws WTException {
        if (definitions == null) {
            Properties loaded = new Properties();
            try (InputStream in = ServiceProperties.getClassLoader().getResourceAsStream(DEFINITIONS)) {
                if (in != null)
                    loaded.load(in);
            } catch (IOException e) {
                throw new WTException(e);
            }
            definitions = loaded;
        }
        return definitions;
    }

    public PreferenceClient getPreferenceClient(String name) throws WTException {
        return new PreferenceClient(name);
    }

    /** Fills map with each key's instances for the clients that apply in container (site-wide ones included). */
    public Map getPreferenceInstances(Map map, List keys, Collection categories, List clients, int scope, WTContainer container,
            WTUser user) throws WTException {
        for (Object key : keys) {
            List<PreferenceInstance> found = new ArrayList<>();
            for (Object client : clients)
                found.addAll(getInstances((String) key, (String) client, container));
            map.put(key, found);
        }
        return map;
    }

    private synchronized List<PreferenceInstance> getInstances(String key, String client, WTContainer container) {
        List<PreferenceInstance> found = new ArrayList<>();
        for (PreferenceInstance i : instances)
            if (i.getKey().equals(key) && i.getClient().equals(client) && (i.getContainer() == null || i.getContainer().equals(container)))
                found.add(i);
        return found;
    }
}
