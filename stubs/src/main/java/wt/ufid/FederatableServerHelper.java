// Stand-in for the platform's ufid service: ufids of stored objects and the stored objects of ufids.
package wt.ufid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.util.WTException;

public class FederatableServerHelper {
   public static final FederatableServerHelper service = new FederatableServerHelper();

   /** Each object mapped to its ufid: the birth ufid it was imported with, else its own. */
   public WTKeyedMap getUfids(WTCollection objects) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = objects.persistableIterator(); i.hasNext();) {
         Persistable p = (Persistable) i.next();
         map.put(p, ufidOf(p));
      }
      return map;
   }

   public static Ufid ufidOf(Persistable p) {
      FederatableInfo info = p instanceof Federatable ? ((Federatable) p).getFederatableInfo() : null;
      return info != null && info.getBirthUfid() != null ? info.getBirthUfid() : Ufid.of(p);
   }

   /** The stored object of each ufid that names one (by birth ufid, else by object identifier). */
   public Map<Ufid, Federatable> findCorrespondingObjectSet(Collection<Ufid> ufids) throws WTException {
      Map<Ufid, Federatable> map = new HashMap<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Federatable.class)); qr.hasMoreElements();) {
         Federatable f = (Federatable) qr.nextElement();
         Ufid u = ufidOf(f);
         if (ufids.contains(u))
            map.put(u, f);
         else if (ufids.contains(Ufid.of(f)))
            map.put(Ufid.of(f), f);
      }
      return map;
   }
}
