package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for new view versions: the iteration each new version was made from, by target ID.
 */
public class NewViewVersionSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap sourceObjectMap = new HashMap();

    public NewViewVersionSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getSourceObjectMap() {
        return sourceObjectMap;
    }
}
