// Stand-in for the platform's check-out data of a workable object.
package wt.vc.wip;

import java.io.Serializable;

import wt.org.WTPrincipalReference;

public class CheckoutInfo implements Serializable {
   private WorkInProgressState state = WorkInProgressState.CHECKED_IN;
   private WTPrincipalReference principal;

   public static CheckoutInfo newCheckoutInfo() { return new CheckoutInfo(); }

   public WorkInProgressState getState() { return state; }

   public void setState(WorkInProgressState state) { this.state = state; }

   /** Who checked the object out; null when it is checked in. */
   public WTPrincipalReference getPrincipal() { return principal; }

   public void setPrincipal(WTPrincipalReference principal) { this.principal = principal; }
}
