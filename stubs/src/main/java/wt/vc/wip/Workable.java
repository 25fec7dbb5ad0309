// Stand-in for the platform's interface of an iterated object that is changed by check-out and check-in.
package wt.vc.wip;

import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;

public interface Workable extends Iterated {
   CheckoutInfo getCheckoutInfo();

   void setCheckoutInfo(CheckoutInfo checkoutInfo) throws WTPropertyVetoException;
}
