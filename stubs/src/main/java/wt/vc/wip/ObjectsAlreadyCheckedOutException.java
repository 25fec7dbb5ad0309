// Stand-in for the platform's exception of a check-out of objects that are already checked out.
package wt.vc.wip;

import wt.fc.collections.WTValuedMap;

public class ObjectsAlreadyCheckedOutException extends WorkInProgressException {
   private final WTValuedMap checkedOutMap;

   /** @param checkedOutMap each original that is already checked out, mapped to the principal who has it (null if none) */
   public ObjectsAlreadyCheckedOutException(WTValuedMap checkedOutMap) {
      super("Objects already checked out: " + checkedOutMap.keySet());
      this.checkedOutMap = checkedOutMap;
   }

   public WTValuedMap getCheckedOutMap() { return checkedOutMap; }
}
