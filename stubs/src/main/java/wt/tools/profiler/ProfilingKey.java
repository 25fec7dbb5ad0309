// Stand-in for the platform's key of one profiled operation.
package wt.tools.profiler;

public interface ProfilingKey {

    String getOperationName();
}
