// Stand-in for the platform's event of the organization service of containers (roles of an organization changed), carrying the roles concerned.
package wt.inf.team;

import java.util.ArrayList;

import wt.events.KeyedEvent;

public class NmOrganizationServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final ArrayList roles;

    public NmOrganizationServiceEvent(String eventType, Object target, ArrayList roles) {
        super(eventType, target);
        this.roles = roles;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(NmOrganizationServiceEvent.class, eventType);
    }

    public ArrayList getRoles() {
        return roles;
    }
}
