// Stand-in for the platform's attribute value service helper.
package wt.iba.value.service;

import java.rmi.RemoteException;
import java.util.Iterator;

import wt.fc.collections.WTCollection;
import wt.iba.value.DefaultAttributeContainer;
import wt.iba.value.IBAHolder;
import wt.util.WTException;

public class IBAValueHelper {
   public static final IBAValueHelper service = new IBAValueHelper();

   /** Gives each holder without an attribute container an (empty) one; the stand-in keeps values only in the holder. */
   public WTCollection refreshAttributeContainer(WTCollection holders) throws WTException, RemoteException {
      for (Iterator it = holders.persistableIterator(IBAHolder.class, true); it.hasNext();) {
         IBAHolder holder = (IBAHolder) it.next();
         if (holder.getAttributeContainer() == null) {
            holder.setAttributeContainer(new DefaultAttributeContainer());
         }
      }
      return holders;
   }
}
