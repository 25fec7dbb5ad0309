// Stand-in for the platform's interface of class handlers that take part in BAC (business administrative change) exports and imports.
package wt.ixb.bac;

import wt.util.WTException;

public interface BACIXHandlerIfc {
   /** The type name the BAC report shows for the handler's objects. */
   String getObjectType() throws WTException;

   /** The selector of the identity the BAC report names the handler's objects by. */
   String getSelectorForIdentityDelegate() throws WTException;
}
