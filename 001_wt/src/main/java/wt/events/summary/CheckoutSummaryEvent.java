package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for checkouts: the folder path of each working copy, by target ID.
 */
public class CheckoutSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap workingCopyFolderPathMap = new HashMap();

    public CheckoutSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getWorkingCopyFolderPathMap() {
        return workingCopyFolderPathMap;
    }
}
