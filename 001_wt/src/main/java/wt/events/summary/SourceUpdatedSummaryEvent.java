package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for updated sources: the updated sources of each target, by target object.
 */
public class SourceUpdatedSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap targetSourceMap = new HashMap();

    public SourceUpdatedSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getTargetSourceMap() {
        return targetSourceMap;
    }
}
