// Stand-in for the platform's preference value set for a key and client, site-wide (no container) or in one container.
package wt.preference;

import java.io.Serializable;

import wt.inf.container.WTContainer;

public class PreferenceInstance implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String client;
    private final WTContainer container;
    private final Object value;

    public PreferenceInstance(String key, String client, WTContainer container, Object value) {
        this.key = key;
        this.client = client;
        this.container = container;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getClient() {
        return client;
    }

    public WTContainer getContainer() {
        return container;
    }

    public Object getValue() {
        return value;
    }
}
