// Stand-in for the platform's collector of profiling data: sums the counts reported per operation and server, logged at debug level.
package wt.tools.profiler;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProfilerServerHelper {

    private static final Logger LOG = Logger.getLogger(ProfilerServerHelper.class);
    private static final Map<String, Long> COUNTS = new HashMap<>();

    public static synchronized void repProfilingData(ProfilingKey key, String serverName, int count, Object value) {
        String k = key.getOperationName() + " " + serverName;
        COUNTS.merge(k, (long) count, Long::sum);
        if (LOG.isDebugEnabled()) {
            LOG.debug(k + ": " + COUNTS.get(k) + " (" + value + ")");
        }
    }

    static synchronized void enabled(ProfilingKey key, boolean enabled) {
        if (!enabled) {
            COUNTS.keySet().removeIf(k -> k.startsWith(key.getOperationName() + " "));
        }
    }
}
