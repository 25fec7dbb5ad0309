// Stand-in for the platform's event of the discussion forum service.
package wt.workflow.forum;

import wt.events.KeyedEvent;

public class ForumServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public ForumServiceEvent(String eventType, Object target) {
        super(eventType, target);
    }
}
