// Stand-in for the platform's event of the container team service (roles of a team changed), carrying the roles concerned.
package wt.inf.team;

import java.util.ArrayList;

import wt.events.KeyedEvent;

public class ContainerTeamServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final ArrayList roles;

    public ContainerTeamServiceEvent(String eventType, Object target, ArrayList roles) {
        super(eventType, target);
        this.roles = roles;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(ContainerTeamServiceEvent.class, eventType);
    }

    public ArrayList getRoles() {
        return roles;
    }
}
