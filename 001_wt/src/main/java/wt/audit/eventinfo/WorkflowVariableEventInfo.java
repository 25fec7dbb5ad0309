package wt.audit.eventinfo;

import wt.util.WTException;

/**
 * Records the name, type and new value of a workflow variable; the fields are kept by
 * _WorkflowVariableEventInfo.
 */
public class WorkflowVariableEventInfo extends _WorkflowVariableEventInfo {
    static final long serialVersionUID = 1L;

    public static WorkflowVariableEventInfo newWorkflowVariableEventInfo() throws WTException {
        WorkflowVariableEventInfo instance = new WorkflowVariableEventInfo();
        instance.initialize();
        return instance;
    }

    public String getDisplay() {
        return displayLine(eventinfoResource.NAME_LABEL, getName()) + "\n\n"
                + displayLine(eventinfoResource.TYPE_LABEL, getVarType()) + "\n\n"
                + displayLine(eventinfoResource.VALUE_LABEL, getValue());
    }
}
