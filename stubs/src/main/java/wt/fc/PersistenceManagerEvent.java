// Stand-in for the platform's event sent around saving, modifying and deleting persistent objects.
package wt.fc;

import wt.events.KeyedEvent;

public class PersistenceManagerEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    public static final String PRE_STORE = "PRE_STORE";
    public static final String POST_STORE = "POST_STORE";
    public static final String PRE_MODIFY = "PRE_MODIFY";
    public static final String POST_MODIFY = "POST_MODIFY";
    public static final String PRE_DELETE = "PRE_DELETE";
    public static final String POST_DELETE = "POST_DELETE";
    public static final String INSERT = "INSERT";
    public static final String UPDATE = "UPDATE";
    public static final String PRE_REMOVE = "PRE_REMOVE";
    public static final String REMOVE = "REMOVE";
    public static final String COPY_LINK = "COPY_LINK";

    public PersistenceManagerEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public Persistable getTarget() {
        return (Persistable) getEventTarget();
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(PersistenceManagerEvent.class, eventType);
    }
}
