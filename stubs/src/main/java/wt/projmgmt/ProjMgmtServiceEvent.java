// Stand-in for the platform's event of the project management service.
package wt.projmgmt;

import wt.events.KeyedEvent;

public class ProjMgmtServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public ProjMgmtServiceEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return generateEventKey(ProjMgmtServiceEvent.class, eventType);
    }

    public static String generateEventKey(wt.projmgmt.monitor.ProjectEventType eventType) {
        return generateEventKey(ProjMgmtServiceEvent.class, eventType.toString());
    }
}
