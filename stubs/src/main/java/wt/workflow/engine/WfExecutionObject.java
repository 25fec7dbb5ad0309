// Stand-in for the platform's executable workflow object (process, activity) with its variables.
package wt.workflow.engine;

import wt.fc.WTObject;

public abstract class WfExecutionObject extends WTObject {

    private static final long serialVersionUID = 1L;

    private ProcessData context;

    public ProcessData getContext() { return context; }
    public void setContext(ProcessData context) { this.context = context; }
}
