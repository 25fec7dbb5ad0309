// Stand-in for the platform's event of the service host, such as ALL_SERVICES_STARTED.
package wt.services;

import wt.events.KeyedEvent;

public class StandardManagerServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public static final String ALL_SERVICES_STARTED = "ALL_SERVICES_STARTED";

    public StandardManagerServiceEvent(String eventType, ManagerService target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(StandardManagerServiceEvent.class, eventType);
    }
}
