// Stand-in for the platform's event sent when sandbox checkouts are undone, with each working copy's original.
package wt.sandbox;

import wt.events.KeyedEvent;
import wt.fc.collections.WTValuedMap;

public class SandboxServiceUndoCheckoutEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public SandboxServiceUndoCheckoutEvent(String eventType, WTValuedMap workingToOriginalCopyMap) {
      super(eventType, workingToOriginalCopyMap);
   }

   public WTValuedMap getWorkingToOriginalCopyMap() { return (WTValuedMap) getEventTarget(); }
}
