// Stand-in for the platform's profiling key: an operation with the names of its count and value columns.
package wt.tools.profiler;

public class ProfilingKeyAdapter implements ProfilingKey {

    private final String operationName;
    private final String countName;
    private final String valueName;

    public ProfilingKeyAdapter(String operationName, String countName, String valueName) {
        this.operationName = operationName;
        this.countName = countName;
        this.valueName = valueName;
    }

    public String getOperationName() {
        return operationName;
    }

    public String toString() {
        return operationName + " (" + countName + ", " + valueName + ")";
    }
}
