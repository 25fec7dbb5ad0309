// Stand-in for the platform's event of the organization service.
package wt.org;

import wt.events.KeyedEvent;

public class OrganizationServicesEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public OrganizationServicesEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(OrganizationServicesEvent.class, eventType);
    }
}
