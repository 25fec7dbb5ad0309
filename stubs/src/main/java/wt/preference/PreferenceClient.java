// Stand-in for the platform's preference client (the application a preference value is for).
package wt.preference;

import java.io.Serializable;

public class PreferenceClient implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public PreferenceClient(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
