// Stand-in for the platform's event of the action item service.
package wt.meeting.actionitem;

import wt.events.KeyedEvent;

public class ActionItemEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public ActionItemEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return generateEventKey(ActionItemEvent.class, eventType);
    }

}
