// Stand-in for the platform's project execution helper.
package wt.projmgmt.execution;

import wt.projmgmt.admin.ProjectState;
import wt.util.WTException;

public class ProjExecHelper {

    /** The state shown for the object: its execution state as a project state; null when it has none. */
    public static ProjectState getDisplayState(ExecutionObject object) throws WTException {
        return object.getExecutionState() == null ? null : ProjectState.toProjectState(object.getExecutionState());
    }
}
