// Stand-in for the platform's serializable set of strings.
package wt.fc;

import java.util.LinkedHashSet;

public class WTStringSet extends LinkedHashSet<String> {

    private static final long serialVersionUID = 1L;

    public WTStringSet() {
    }

    /** Reads the form toString writes: the strings separated by commas. */
    public WTStringSet(String text) {
        if (text != null && !text.isEmpty()) {
            addAll(java.util.Arrays.asList(text.split(",")));
        }
    }

    public String toString() {
        return String.join(",", this);
    }
}
