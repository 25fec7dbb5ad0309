package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for shares: the folder path and container each target was shared to, by target ID.
 */
public class ShareSummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap toFolderPathMap = new HashMap();
    private final HashMap toContainerRefMap = new HashMap();
    private String opcode;

    public ShareSummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getToFolderPathMap() {
        return toFolderPathMap;
    }

    /**
     * The share operation the event reports (e.g. ADD_SHARE or REMOVE_SHARE).
     */
    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public HashMap getToContainerRefMap() {
        return toContainerRefMap;
    }
}
