// Stand-in for the platform's event of the identity service around an identity change.
package wt.fc;

import wt.events.KeyedEvent;

public class IdentityServiceEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final IdentificationObject identificationObject;

    public IdentityServiceEvent(Object service, String eventType, Identified target, IdentificationObject identificationObject) {
        super(eventType, target);
        this.identificationObject = identificationObject;
    }

    public IdentificationObject getIdentificationObject() {
        return identificationObject;
    }
}
