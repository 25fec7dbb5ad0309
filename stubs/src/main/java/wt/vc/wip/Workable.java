// Stand-in for the platform's interface of an iterated object that is changed by check-out and check-in.
package wt.vc.wip;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;

import wt.locks.Lock;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;

/** A generated class that lists this interface gets the check-out info and the lock a check-out takes. */
@GenAsPersistable(properties = { @GeneratedProperty(name = "checkoutInfo", type = CheckoutInfo.class),
      @GeneratedProperty(name = "lock", type = Lock.class) })
public interface Workable extends Iterated {
   CheckoutInfo getCheckoutInfo();

   void setCheckoutInfo(CheckoutInfo checkoutInfo) throws WTPropertyVetoException;
}
