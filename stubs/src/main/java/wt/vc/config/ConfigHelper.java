// Stand-in for the platform's configuration helper and service: apply a configuration specification to the stored iterations.
package wt.vc.config;

import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTReference;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionControlHelper;

public class ConfigHelper {
   public static final ConfigHelper service = new ConfigHelper();

   /** The iterations of the masters (given as masters or references to them) that the spec's search criteria find and it selects. */
   public QueryResult filteredIterationsOf(QueryResult masters, ConfigSpec spec) throws WTException {
      Vector<Object> all = new Vector<>();
      for (Iterator<?> i = masters.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object m = i.next();
         m = m instanceof WTReference ? ((WTReference) m).getObject() : m;
         QueryResult qr = VersionControlHelper.service.allIterationsOf((Mastered) m);
         if (!qr.hasMoreElements())
            continue;
         Class<?> iterationClass = qr.getObjectVectorIfc().getVector().get(0).getClass();
         QuerySpec qs = new QuerySpec(iterationClass);
         qs.appendWhere(new wt.query.SearchCondition(iterationClass, "masterReference.key.id", wt.query.SearchCondition.EQUAL,
               PersistenceHelper.getObjectIdentifier((Mastered) m).getId()), new int[] { 0 });
         for (qr = PersistenceHelper.manager.find(spec.appendSearchCriteria(qs)); qr.hasMoreElements();)
            all.add(qr.nextElement());
      }
      return spec.process(new QueryResult(new ObjectVector(all)));
   }

   /** Of each master, the iterations the first spec selecting any of them selects. */
   public QueryResult filteredIterationsOf(QueryResult masters, java.util.List<? extends ConfigSpec> specs) throws WTException {
      Vector<Object> selected = new Vector<>();
      for (Iterator<?> i = masters.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object m = i.next();
         m = m instanceof WTReference ? ((WTReference) m).getObject() : m;
         for (ConfigSpec spec : specs) {
            QueryResult qr = filteredIterationsOf((Mastered) m, spec);
            if (qr.size() > 0) {
               while (qr.hasMoreElements())
                  selected.add(qr.nextElement());
               break;
            }
         }
      }
      return new QueryResult(new ObjectVector(selected));
   }

   public QueryResult filteredIterationsOf(Mastered master, ConfigSpec spec) throws WTException {
      return filteredIterationsOf(new QueryResult(new ObjectVector(new Vector<Object>(java.util.Collections.singleton(master)))), spec);
   }

   /** Runs the query with the spec's conditions and returns what the spec selects of its result. */
   public QueryResult queryIterations(QuerySpec query, ConfigSpec spec) throws WTException {
      return spec.process(PersistenceHelper.manager.find(spec.appendSearchCriteria(query)));
   }

   /** The configuration specification used for the iteration when none is given: the latest. */
   public ConfigSpec getConfigSpecFor(Iterated iterated) { return new LatestConfigSpec(); }

   public ConfigSpec getDefaultConfigSpecFor(Class<?> iteratedClass) { return new LatestConfigSpec(); }

   /** The query joined with the relational spec's conditions on the class at the index. */
   public static QuerySpec relationalizeQuerySpec(QuerySpec query, int index, RelationalConfigSpec spec, boolean distinct) throws WTException {
      return spec.appendSearchCriteria(query, index);
   }

   /** The element at the index of each result row (rows are arrays). */
   public static QueryResult iterationsOf(QueryResult rows, int index) {
      Vector<Object> v = new Vector<>();
      for (Iterator<?> i = rows.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object row = i.next();
         v.add(row instanceof Object[] ? ((Object[]) row)[index] : row);
      }
      return new QueryResult(new ObjectVector(v));
   }

   /** The object at the role of each link of the result. */
   public static QueryResult iterationsOf(QueryResult links, String role) throws WTException {
      Vector<Object> v = new Vector<>();
      for (Iterator<?> i = links.getObjectVectorIfc().getVector().iterator(); i.hasNext();)
         v.add(((wt.fc.AbstractBinaryLink) i.next()).getRoleObject(role));
      return new QueryResult(new ObjectVector(v));
   }
}
