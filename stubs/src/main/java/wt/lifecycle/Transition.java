// Stand-in for the platform's life cycle transition (PROMOTE, REVISE, ...).
package wt.lifecycle;

import java.io.Serializable;

public class Transition implements Serializable {
    private static final long serialVersionUID = 1;

    private final String value;

    public Transition(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
