// Stand-in for the platform's event of the workflow engine; its event data is, e.g., the variables before a change.
package wt.workflow.engine;

import wt.events.KeyedEvent;

public class WfEngineServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final Object eventData;

    public WfEngineServiceEvent(String eventType, Object target, Object eventData) {
        super(eventType, target);
        this.eventData = eventData;
    }

    public static String generateEventKey(String eventType) {
        return generateEventKey(WfEngineServiceEvent.class, eventType);
    }

    public static String generateEventKey(WfEventAuditType eventType) {
        return generateEventKey(WfEngineServiceEvent.class, eventType.toString());
    }

    public Object getEventData() {
        return eventData;
    }
}
