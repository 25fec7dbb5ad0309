// Stand-in for the platform's event of the version control service (NEW_ITERATION, NEW_VERSION, PRE_/POST_SUPERSEDE).
package wt.vc;

import wt.events.KeyedEvent;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;

public class VersionControlServiceEvent extends KeyedEvent {
   public VersionControlServiceEvent(String eventType, Object target) { super(eventType, target); }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(VersionControlServiceEvent.class, eventType);
   }

   /** The target objects; for a map target, its keys. */
   public WTCollection getTargetCollection() {
      Object t = getEventTarget();
      return t instanceof WTCollection ? (WTCollection) t
            : t instanceof WTKeyedMap ? new WTArrayList(((WTKeyedMap) t).wtKeySet()) : new WTArrayList(java.util.Collections.singleton(t));
   }

   static void dispatch(String eventType, Object target) throws WTException {
      ManagerServiceFactory.getDefault().dispatchVetoableEvent(new VersionControlServiceEvent(eventType, target), generateEventKey(eventType));
   }
}
