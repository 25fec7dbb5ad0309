// Stand-in for the platform's definition of a preference, named by its key, with its default value.
package wt.preference;

import java.io.Serializable;

public class PreferenceDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Object defaultValue;

    public PreferenceDefinition(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    /** The value when no instance is set, null for a key with no definition. */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
