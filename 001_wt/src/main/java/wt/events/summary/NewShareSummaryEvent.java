package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for new shares: the folders each target was shared to, by target ID.
 */
public class NewShareSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap toFolderMap = new HashMap();

    public NewShareSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getToFolderMap() {
        return toFolderMap;
    }
}
