package wt.admin;

import wt.events.KeyedEvent;

/**
 * Sent by the domain service around a change of an object's domain; the target is the
 * DomainAdministered object and domainRef its domain before the change.
 */
public class AdministrativeDomainManagerEvent extends KeyedEvent {
    static final long serialVersionUID = 1L;

    public static final String PRE_CHANGE_DOMAIN = "PRE_CHANGE_DOMAIN";
    public static final String POST_CHANGE_DOMAIN = "POST_CHANGE_DOMAIN";

    private final AdminDomainRef domainRef;

    public AdministrativeDomainManagerEvent(String eventType, DomainAdministered target, AdminDomainRef domainRef) {
        super(eventType, target);
        this.domainRef = domainRef;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(AdministrativeDomainManagerEvent.class, eventType);
    }

    public AdminDomainRef getDomainRef() {
        return domainRef;
    }
}
