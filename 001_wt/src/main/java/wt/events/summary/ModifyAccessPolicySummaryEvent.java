package wt.events.summary;

import java.util.HashMap;

import wt.fc.collections.WTHashSet;

/**
 * Summary event for access policy changes: the change info of each listener, by listener ID.
 */
public class ModifyAccessPolicySummaryEvent extends StandardSummaryEvent {
    static final long serialVersionUID = 1L;

    private final WTHashSet targetIDs = new WTHashSet();
    private final HashMap permissionInfoMap = new HashMap();

    public ModifyAccessPolicySummaryEvent(String eventID) {
        super(eventID);
    }

    public WTHashSet getTargetIDs() {
        return targetIDs;
    }

    public HashMap getPermissionInfoMap() {
        return permissionInfoMap;
    }
}
