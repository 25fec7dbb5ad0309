// Stand-in for the platform's variables of a workflow process or activity.
package wt.workflow.engine;

import java.io.Serializable;

public class ProcessData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WfVariable[] variables;

    public ProcessData(WfVariable[] variables) {
        this.variables = variables;
    }

    public WfVariable[] getVariableList() {
        return variables;
    }
}
