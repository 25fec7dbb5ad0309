package wt.access;

import wt.events.KeyedEvent;

/**
 * Sent by the access control service: NOT_AUTHORIZED when a principal is refused a permission
 * (the target is the object), DELETE_POLICY_RULE before policy rules are deleted (the target maps
 * each rule to its entries).
 */
public class AccessControlEvent extends KeyedEvent {
    static final long serialVersionUID = 1L;

    public static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
    public static final String DELETE_POLICY_RULE = "DELETE_POLICY_RULE";

    private AccessPermission permission;
    private String message;

    public AccessControlEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public AccessControlEvent(String eventType, Object target, AccessPermission permission, String message) {
        super(eventType, target);
        this.permission = permission;
        this.message = message;
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(AccessControlEvent.class, eventType);
    }

    public AccessPermission getPermission() {
        return permission;
    }

    public String getMessage() {
        return message;
    }
}
