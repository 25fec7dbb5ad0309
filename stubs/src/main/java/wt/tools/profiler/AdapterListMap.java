// Stand-in for the platform's registry of profiled operations: each gets a callback told when its profiling is switched on or off.
package wt.tools.profiler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class AdapterListMap {

    private static final AdapterListMap INSTANCE = new AdapterListMap();

    private final Map<ProfilingKey, Consumer<Boolean>> operations = new LinkedHashMap<>();

    public static AdapterListMap getInstance() {
        return INSTANCE;
    }

    public synchronized void regProfOperation(ProfilingKey key, Consumer<Boolean> toggle) {
        operations.put(key, toggle);
    }

    /** Switches profiling of the operation on or off. */
    public synchronized void setProfiling(ProfilingKey key, boolean enabled) {
        Consumer<Boolean> toggle = operations.get(key);
        if (toggle != null) {
            toggle.accept(enabled);
            ProfilerServerHelper.enabled(key, enabled);
        }
    }
}
