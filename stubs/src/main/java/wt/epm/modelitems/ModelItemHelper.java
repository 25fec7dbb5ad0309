// Stand-in for the platform's model item service helper.
package wt.epm.modelitems;

import java.util.Iterator;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

public class ModelItemHelper {
   public static final ModelItemHelper manager = new ModelItemHelper();

   /** Whether model items are being made workable in the current method context (flag set by the model item service). */
   public static boolean isMakeWorkableInProgress() {
      wt.method.MethodContext context = wt.method.MethodContext.getContext(Thread.currentThread());
      return context != null && context.containsKey("wt.epm.modelitems.ModelItemHelper.MAKE_WORKABLE_IN_PROGRESS");
   }

   /** Whether model items are being made workable and stored in the current method context. */
   public static boolean isMakeWorkableAndStoreInProgress() {
      wt.method.MethodContext context = wt.method.MethodContext.getContext(Thread.currentThread());
      return context != null && context.containsKey("wt.epm.modelitems.ModelItemHelper.MAKE_WORKABLE_AND_STORE_IN_PROGRESS");
   }

   /** Deletes the model items (keys) of their containers (values). */
   public void removeModelItems(wt.fc.collections.WTValuedMap itemsToContainers) throws WTException {
      for (Iterator it = itemsToContainers.wtKeySet().persistableIterator(); it.hasNext();) {
         PersistenceHelper.manager.delete((Persistable) it.next());
      }
   }

   /** Makes the model items (keys, with their containers as values) workable and stores them with their links; returns the stored items to their containers. */
   public wt.fc.collections.WTValuedMap makeWorkableAndStore(wt.fc.collections.WTValuedMap itemsToContainers, java.util.Set<? extends Persistable> links,
         java.util.Set<? extends Persistable> partLinks) throws WTException {
      wt.fc.collections.WTValuedMap stored = new wt.fc.collections.WTValuedHashMap();
      for (Iterator it = itemsToContainers.entrySet().iterator(); it.hasNext();) {
         wt.fc.collections.WTValuedMap.WTValuedEntry e = (wt.fc.collections.WTValuedMap.WTValuedEntry) it.next();
         ModelItem item = (ModelItem) e.getKeyAsPersistable();
         item.setWorkable(true);
         stored.put(PersistenceHelper.manager.save(item), e.getValueAsPersistable());
      }
      for (Persistable link : links) {
         PersistenceHelper.manager.save(link);
      }
      for (Persistable link : partLinks) {
         PersistenceHelper.manager.save(link);
      }
      return stored;
   }

   /** The model items contained in each of the documents (ModelItemContainedIn links saved). */
   public WTKeyedMap getModelItems(WTCollection documents) throws WTException {
      WTKeyedMap result = new WTKeyedHashMap();
      for (Iterator it = documents.persistableIterator(); it.hasNext();) {
         Persistable doc = (Persistable) it.next();
         QueryResult items = PersistenceHelper.manager.navigate(doc, ModelItemContainedIn.ITEM_ROLE, ModelItemContainedIn.class);
         WTCollection coll = new WTArrayList();
         while (items.hasMoreElements()) {
            coll.add(items.nextElement());
         }
         result.put(doc, coll);
      }
      return result;
   }
}
