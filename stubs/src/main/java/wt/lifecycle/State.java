// Stand-in for the platform's life cycle state value (INWORK, RELEASED, ...).
package wt.lifecycle;

import java.util.Locale;

import wt.fc.EnumeratedType;

/** An enumerated type whose values are any state names given to toState (no bundle lists them). */
public class State extends EnumeratedType {
    private static final long serialVersionUID = 1;

    private final String value;

    private State(String value) {
        this.value = value;
    }

    public static State toState(String value) {
        return value == null ? null : new State(value);
    }

    protected EnumeratedType[] valueSet() {
        return new State[0];
    }

    public EnumeratedType[] getValueSet() {
        return new State[0];
    }

    protected EnumeratedType[] getLocaleSet(Locale locale) {
        return new State[0];
    }

    /** "wt.lifecycle.State." and the name, as EnumeratedTypeUtil.toEnumeratedType reads it back. */
    public String getStringValue() {
        return State.class.getName() + "." + value;
    }

    /** The display name: the value with its first letter capitalized and the rest in lower case (INWORK gives Inwork). */
    public String getDisplay() {
        return value.isEmpty() ? value : value.charAt(0) + value.substring(1).toLowerCase();
    }

    public String getDisplay(Locale locale) {
        return getDisplay();
    }

    public int compareTo(EnumeratedType other) {
        return value.compareTo(other.toString());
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
