package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for one-off versions: the iteration each one-off was made from, by target ID.
 */
public class OneOffVersionSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap sourceObjectMap = new HashMap();

    public OneOffVersionSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getSourceObjectMap() {
        return sourceObjectMap;
    }
}
