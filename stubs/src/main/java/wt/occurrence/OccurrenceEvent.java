// Stand-in for the platform's event of the occurrence service.
package wt.occurrence;

import wt.events.KeyedEvent;

public class OccurrenceEvent extends KeyedEvent {
   private static final long serialVersionUID = 1L;

   public OccurrenceEvent(String eventType, Object target) { super(eventType, target); }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(OccurrenceEvent.class, eventType);
   }
}
