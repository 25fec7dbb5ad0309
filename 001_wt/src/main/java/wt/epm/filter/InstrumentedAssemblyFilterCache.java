/*
 * Writes and reads nothing when externalized, so a serialized instance restores as an empty cache.
 */
package wt.epm.filter;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.filter.FilterCache;

/**
 * Filter cache for InstrumentedAssemblyFilterDelegate; it holds no state.
 */
public class InstrumentedAssemblyFilterCache implements FilterCache {

    private static final long serialVersionUID = 8132264075695251033L;

    /**
     * No fields exist, so there is nothing to write or read.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }
}
