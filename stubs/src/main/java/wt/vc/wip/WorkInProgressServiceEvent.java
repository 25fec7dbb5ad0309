// Stand-in for the platform's event of the check-out service (PRE_/POST_CHECKOUT, PRE_/POST_CHECKIN, PRE_UNDO_CHECKOUT, ...).
package wt.vc.wip;

import wt.events.KeyedEvent;
import wt.fc.collections.WTValuedMap;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;

public class WorkInProgressServiceEvent extends KeyedEvent {
   private WTValuedMap workingToFolderMap;
   private WorkInProgressState wipState;

   public WorkInProgressServiceEvent(String eventType, Object target) { super(eventType, target); }

   public static String generateEventKey(String eventType) {
      return KeyedEvent.generateEventKey(WorkInProgressServiceEvent.class, eventType);
   }

   /** Each working copy mapped to the folder it is checked out to, when the check-out gave one. */
   public WTValuedMap getWorkingToFolderMap() { return workingToFolderMap; }

   /** The target when it is a map: each original mapped to its working copy or new iteration; else null. */
   public WTValuedMap getTargetMap() { return getEventTarget() instanceof WTValuedMap ? (WTValuedMap) getEventTarget() : null; }

   /** The state the objects are checked out in or converted to; null for other events. */
   public WorkInProgressState getWipState() { return wipState; }

   static void dispatch(String eventType, Object target, WTValuedMap workingToFolderMap, WorkInProgressState wipState) throws WTException {
      WorkInProgressServiceEvent event = new WorkInProgressServiceEvent(eventType, target);
      event.workingToFolderMap = workingToFolderMap;
      event.wipState = wipState;
      ManagerServiceFactory.getDefault().dispatchVetoableEvent(event, generateEventKey(eventType));
   }
}
