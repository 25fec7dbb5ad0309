// Stand-in for the platform's event sent when objects of a project (sandbox) are abandoned; its target is the objects.
package wt.sandbox;

import wt.events.KeyedEvent;

public class SandboxServiceAbandonedEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public SandboxServiceAbandonedEvent(String eventType, wt.fc.collections.WTCollection abandoned) {
      super(eventType, abandoned);
   }
}
