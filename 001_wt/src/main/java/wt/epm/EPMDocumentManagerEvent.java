package wt.epm;

import wt.events.KeyedEvent;

/**
 * An event of the CAD document service, e.g. PRE_CHANGE_CAD_NAME, whose target is the map of
 * masters to their new CAD names.
 */
public class EPMDocumentManagerEvent extends KeyedEvent {
    static final long serialVersionUID = 1;

    public static final String PRE_CHANGE_CAD_NAME = "PRE_CHANGE_CAD_NAME";

    public EPMDocumentManagerEvent(String eventType, Object target) {
        super(eventType, target);
    }

    public static String generateEventKey(String eventType) {
        return KeyedEvent.generateEventKey(EPMDocumentManagerEvent.class, eventType);
    }
}
