// Stand-in for the platform's check-out helper: state tests on workable objects and the service.
package wt.vc.wip;

import java.util.Iterator;

import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.query.SearchCondition;
import wt.util.WTException;

public class WorkInProgressHelper {
   public static final WorkInProgressService service = new WorkInProgressService();

   public static WorkInProgressState getState(Workable workable) { return workable.getCheckoutInfo().getState(); }

   /** A checked-out original or one of its working copies. */
   public static boolean isCheckedOut(Workable workable) { return !WorkInProgressState.CHECKED_IN.equals(getState(workable)); }

   /** Checked out (or a working copy) by the principal. */
   public static boolean isCheckedOut(Workable workable, WTPrincipal principal) {
      WTPrincipalReference by = workable.getCheckoutInfo().getPrincipal();
      return isCheckedOut(workable) && by != null && principal != null && principal.equals(by.getPrincipal());
   }

   public static boolean isWorkingCopy(Workable workable) { return WorkInProgressState.WORKING.equals(getState(workable)); }

   /** The working copy of a check-out reserved for its user (not a private check-out). */
   public static boolean isReservedWorkingCopy(Workable workable) { return isWorkingCopy(workable); }

   public static boolean isPrivateWorkingCopy(Workable workable) { return WorkInProgressState.PRIVATE_WORKING.equals(getState(workable)); }

   /** The objects of the collection that are checked out or working copies. */
   public static WTCollection getCheckedOut(WTCollection workables) throws WTException {
      WTCollection out = new WTArrayList();
      for (Iterator<?> i = workables.persistableIterator(); i.hasNext();) {
         Object o = i.next();
         if (o instanceof Workable && isCheckedOut((Workable) o))
            out.add(o);
      }
      return out;
   }

   public static WorkInProgressState[] getWorkingStatesArray() {
      return new WorkInProgressState[] { WorkInProgressState.WORKING, WorkInProgressState.PRIVATE_WORKING };
   }

   /** Condition on the check-out state of the class's objects: equal to the state, or (negate) not equal. */
   public static SearchCondition getSearchCondition(Class<?> workableClass, WorkInProgressState state, boolean negate) throws WTException {
      return new SearchCondition(workableClass, "checkoutInfo.state", negate ? SearchCondition.NOT_EQUAL : SearchCondition.EQUAL, state);
   }

   /** Condition on the check-out state being one of the states (in), or none of them (the project filters working copies out with false). */
   public static SearchCondition getSearchCondition(Class<?> workableClass, boolean in, WorkInProgressState[] states) throws WTException {
      return new SearchCondition(workableClass, "checkoutInfo.state", states, true, !in);
   }

   /** Condition selecting working copies (reserved or private). */
   public static SearchCondition getSearchCondition_WRK(Class<?> workableClass) throws WTException {
      return getSearchCondition(workableClass, true, getWorkingStatesArray());
   }
}
