// Stand-in for the platform's event sent around a check-in from a sandbox (project): the working copies mapped to their checked-in copies, and the initial check-in data of new objects.
package wt.sandbox;

import wt.events.KeyedEvent;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;

public class SandboxServiceCheckinEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final WTValuedMap workingCopyToCheckedInCopyMap;
    private final WTKeyedMap initialCheckinWorkingCopyToDataMap;

    /** The target is the map of working copies to checked-in copies (empty before the check-in). */
    public SandboxServiceCheckinEvent(String eventType, WTValuedMap workingCopyToCheckedInCopyMap,
            WTKeyedMap initialCheckinWorkingCopyToDataMap) {
        super(eventType, workingCopyToCheckedInCopyMap == null ? new WTValuedHashMap() : workingCopyToCheckedInCopyMap);
        this.workingCopyToCheckedInCopyMap = (WTValuedMap) getEventTarget();
        this.initialCheckinWorkingCopyToDataMap = initialCheckinWorkingCopyToDataMap == null ? new WTKeyedHashMap()
                : initialCheckinWorkingCopyToDataMap;
    }

    public WTValuedMap getWorkingCopyToCheckedInCopyMap() {
        return workingCopyToCheckedInCopyMap;
    }

    public WTKeyedMap getInitialCheckinWorkingCopyToDataMap() {
        return initialCheckinWorkingCopyToDataMap;
    }
}
