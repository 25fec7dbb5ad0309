// Stand-in for the platform's life cycle state value (INWORK, RELEASED, ...).
package wt.lifecycle;

import java.io.Serializable;

public class State implements Serializable {
    private static final long serialVersionUID = 1;

    private final String value;

    private State(String value) {
        this.value = value;
    }

    public static State toState(String value) {
        return value == null ? null : new State(value);
    }

    public String getStringValue() {
        return value;
    }

    /** The display name: the value with its first letter capitalized and the rest in lower case (INWORK gives Inwork). */
    public String getDisplay() {
        return value.isEmpty() ? value : value.charAt(0) + value.substring(1).toLowerCase();
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof State && ((State) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
