// Stand-in for the platform's structure service: navigates the stored usage and describe links.
package wt.vc.struct;

import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.config.ConfigHelper;
import wt.vc.config.ConfigSpec;

public class StructHelper {
   public static final StructHelper service = new StructHelper();

   /** The role B objects of the stored links of the class whose role A is the object (or the links, when not onlyOtherSide). */
   private static QueryResult navigate(Persistable roleA, Class<?> linkClass, boolean onlyOtherSide) throws WTException {
      Vector<Object> found = new Vector<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(linkClass)); qr.hasMoreElements();) {
         wt.fc.BinaryLink l = (wt.fc.BinaryLink) qr.nextElement();
         if (PersistenceHelper.isEquivalent(l.getRoleAObject(), roleA))
            found.add(onlyOtherSide ? l.getRoleBObject() : l);
      }
      return new QueryResult(new ObjectVector(found));
   }

   /** The masters the iteration uses. */
   public QueryResult navigateUses(Iterated usedBy) throws WTException {
      return navigate(usedBy, IteratedUsageLink.class, true);
   }

   /** The iterations on the other side of the describe links holding the iteration (in either role), or (onlyOtherSide false) the links. */
   public QueryResult navigateDescribes(Iterated iteration, boolean onlyOtherSide) throws WTException {
      Vector<Object> found = new Vector<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(IteratedDescribeLink.class)); qr.hasMoreElements();) {
         wt.fc.BinaryLink l = (wt.fc.BinaryLink) qr.nextElement();
         boolean a = PersistenceHelper.isEquivalent(l.getRoleAObject(), iteration);
         if (a || PersistenceHelper.isEquivalent(l.getRoleBObject(), iteration))
            found.add(onlyOtherSide ? (a ? l.getRoleBObject() : l.getRoleAObject()) : l);
      }
      return new QueryResult(new ObjectVector(found));
   }

   /** Each iteration mapped to a QueryResult of the iterations of the masters it uses, as the specs select them. */
   public WTKeyedMap navigateUsesToIteration(WTCollection usedBys, ConfigSpec[] configSpecs) throws WTException {
      WTKeyedMap map = new WTKeyedHashMap();
      for (Iterator<?> i = usedBys.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         QueryResult iterations = navigateUses(it);
         for (ConfigSpec spec : configSpecs)
            iterations = ConfigHelper.service.filteredIterationsOf(iterations, spec);
         map.put(it, iterations);
      }
      return map;
   }
}
