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
