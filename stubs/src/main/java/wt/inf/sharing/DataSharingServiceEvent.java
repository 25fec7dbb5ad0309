// Stand-in for the platform's event of the sharing service (ADD_SHARE, REMOVE_SHARE, ...), whose target is the list of SharedContainerMaps.
package wt.inf.sharing;

import wt.events.KeyedEvent;

public class DataSharingServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public DataSharingServiceEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(DataSharingServiceEvent.class, eventType);
    }
}
