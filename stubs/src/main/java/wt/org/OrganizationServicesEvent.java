// Stand-in for the platform's event of the organization service.
package wt.org;

import wt.events.KeyedEvent;

public class OrganizationServicesEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    /** Declares the veto the platform's event may raise for its target. */
    public OrganizationServicesEvent(String eventType, Object target) throws wt.util.WTPropertyVetoException {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(OrganizationServicesEvent.class, eventType);
    }
}
