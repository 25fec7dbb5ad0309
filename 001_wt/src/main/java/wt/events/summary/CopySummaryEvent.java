package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for copies: the copies made of each target, by target ID.
 */
public class CopySummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap newObjectMap = new HashMap();

    public CopySummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getNewObjectMap() {
        return newObjectMap;
    }
}
