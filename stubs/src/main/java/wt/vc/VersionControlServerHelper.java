// Stand-in for the platform's server-side version control helper.
package wt.vc;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.util.WTException;

public class VersionControlServerHelper {
   /** The stored branch record of the iteration's version; one is saved when there is none yet. */
   public static ControlBranch getControlBranch(Iterated iterated) throws WTException {
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(ControlBranch.class)); qr.hasMoreElements();) {
         ControlBranch b = (ControlBranch) qr.nextElement();
         if (b.getBranchId() == iterated.getBranchIdentifier()) return b;
      }
      return (ControlBranch) PersistenceHelper.manager.save(ControlBranch.newControlBranch(iterated.getBranchIdentifier()));
   }

   /** The iterations grouped by master: each master mapped to a collection of its iterations. */
   public static WTKeyedMap mapByMaster(WTCollection iterateds) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = iterateds.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         WTCollection c = (WTCollection) map.get(it.getMaster());
         if (c == null) map.put(it.getMaster(), c = new WTArrayList());
         c.add(it);
      }
      return map;
   }
}
