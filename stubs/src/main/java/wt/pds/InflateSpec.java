// Stand-in for the platform's statement reading stored objects by their keys.
package wt.pds;

import java.util.Collection;

public class InflateSpec implements StatementSpec {

    private final Collection keys;

    public InflateSpec(Collection keys) {
        this.keys = keys;
    }

    public InflateSpec(Object[] keys) {
        this(java.util.Arrays.asList(keys));
    }

    public Collection getKeys() {
        return keys;
    }
}
