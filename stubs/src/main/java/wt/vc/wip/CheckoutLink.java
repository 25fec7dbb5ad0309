// Stand-in for the platform's link from a checked-out original (role A) to its working copy (role B).
package wt.vc.wip;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

public class CheckoutLink extends ObjectToObjectLink {
   public static CheckoutLink newCheckoutLink(Workable originalCopy, Workable workingCopy) throws WTException {
      CheckoutLink link = new CheckoutLink();
      link.initialize(originalCopy, workingCopy);
      return link;
   }

   public Workable getOriginalCopy() { return (Workable) getRoleAObject(); }

   public Workable getWorkingCopy() { return (Workable) getRoleBObject(); }
}
