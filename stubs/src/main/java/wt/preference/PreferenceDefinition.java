// Stand-in for the platform's definition of a preference, named by its key.
package wt.preference;

import java.io.Serializable;

public class PreferenceDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public PreferenceDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
