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

   /** Each copy (key) takes the attribute values of its original (value); with persist the copies are also updated. */
   public void copyAttributes(wt.fc.collections.WTValuedMap copyToOriginal, boolean persist) throws WTException, RemoteException {
      wt.fc.collections.WTArrayList copies = new wt.fc.collections.WTArrayList();
      for (Iterator it = copyToOriginal.wtKeySet().persistableIterator(); it.hasNext();) {
         Object copy = it.next();
         Object original = copyToOriginal.getPersistable(copy);
         if (copy instanceof IBAHolder && original instanceof IBAHolder) {
            ((IBAHolder) copy).setAttributeContainer(((IBAHolder) original).getAttributeContainer());
            copies.add(copy);
         }
      }
      if (persist && !copies.isEmpty())
         wt.fc.PersistenceServerHelper.manager.update(copies);
   }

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

   /** As refreshAttributeContainer; the containers get no constraint groups. */
   public WTCollection refreshAttributeContainerWithoutConstraints(WTCollection holders) throws WTException, RemoteException {
      return refreshAttributeContainer(holders);
   }

   /** The holder, given an (empty) attribute container when it has none; the constraint parameter and filter are not used here. */
   public IBAHolder refreshAttributeContainer(IBAHolder holder, Object constraintParameter, java.util.Locale locale, Object filter)
         throws WTException, RemoteException {
      if (holder.getAttributeContainer() == null) {
         holder.setAttributeContainer(new DefaultAttributeContainer());
      }
      return holder;
   }
}
