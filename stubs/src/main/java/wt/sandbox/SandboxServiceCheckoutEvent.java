// Stand-in for the platform's event sent when objects are checked out to a sandbox, with each original's working copy.
package wt.sandbox;

import wt.events.KeyedEvent;
import wt.fc.collections.WTValuedMap;

public class SandboxServiceCheckoutEvent extends KeyedEvent {

    private static final long serialVersionUID = 1L;

    private final WTValuedMap originalToWorkingCopyMap;

    public SandboxServiceCheckoutEvent(String eventType, WTValuedMap originalToWorkingCopyMap) {
        super(eventType, originalToWorkingCopyMap);
        this.originalToWorkingCopyMap = originalToWorkingCopyMap;
    }

    public WTValuedMap getOriginalToWorkingCopyMap() {
        return originalToWorkingCopyMap;
    }

    /** The originals mapped to their copies in the sandbox. */
    public WTValuedMap getOriginalCopies() {
        return originalToWorkingCopyMap;
    }
}
