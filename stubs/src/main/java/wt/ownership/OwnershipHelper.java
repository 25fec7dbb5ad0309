// Stand-in for the platform's ownership helper: an object is owned by the principal holding it as a private working copy.
package wt.ownership;

import wt.org.WTPrincipal;
import wt.org.WTPrincipalReference;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class OwnershipHelper {
   /** The principal owning the object, or null when nobody owns it. */
   public static WTPrincipal getOwner(Object object) {
      if (object instanceof Workable && WorkInProgressHelper.isPrivateWorkingCopy((Workable) object)) {
         WTPrincipalReference ref = ((Workable) object).getCheckoutInfo().getPrincipal();
         return ref == null ? null : (WTPrincipal) ref.getObject();
      }
      return null;
   }

   public static boolean isOwned(Object object) { return getOwner(object) != null; }

   public static boolean isOwnedBy(Object object, WTPrincipal principal) {
      WTPrincipal owner = getOwner(object);
      return owner != null && owner.equals(principal);
   }
}
