// Stand-in for the platform's event of the baseline service (PRE_ADD_BASELINE, PRE_REPLACE_BASELINE, POST_REMOVE_BASELINE, ...): a baseline and the items added, replaced or removed.
package wt.vc.baseline;

import wt.events.KeyedEvent;
import wt.fc.collections.WTCollection;

public class BaselineServiceEvent extends KeyedEvent {
   private final WTCollection targetItems;

   public BaselineServiceEvent(String eventType, Baseline baseline, WTCollection targetItems) {
      super(eventType, baseline);
      this.targetItems = targetItems;
   }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(BaselineServiceEvent.class, eventType);
   }

   public Baseline getBaseline() { return (Baseline) getEventTarget(); }

   public WTCollection getTargetItems() { return targetItems; }
}
