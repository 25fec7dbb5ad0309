// Stand-in for the platform's occurrence service: saves uses occurrences with their data and finds the data saved.
package wt.occurrence;

import java.util.Iterator;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.query.QuerySpec;
import wt.util.WTException;

public class OccurrenceHelper {
   public static final OccurrenceHelper service = new OccurrenceHelper();

   /** Saves each occurrence (key), then its data (value: a collection of UsesOccurrenceUserIBAs, or null), tied to it. */
   public void saveUsesOccurrenceAndData(WTKeyedMap occurrenceToData) throws WTException {
      for (Iterator it = occurrenceToData.wtKeySet().persistableIterator(); it.hasNext();) {
         Persistable occurrence = PersistenceHelper.manager.save((Persistable) it.next());
         WTCollection data = (WTCollection) occurrenceToData.get(occurrence);
         if (data != null) {
            for (Iterator d = data.persistableIterator(); d.hasNext();) {
               UsesOccurrenceUserIBAs ibas = (UsesOccurrenceUserIBAs) d.next();
               ibas.setOccurrenceReference(ObjectReference.newObjectReference(occurrence));
               PersistenceHelper.manager.save(ibas);
            }
         }
      }
   }

   /** The saved data of each of the occurrences (an occurrence without data maps to an empty collection). */
   public WTKeyedMap getUsesOccurrenceData(WTCollection occurrences) throws WTException {
      WTKeyedMap result = new WTKeyedHashMap();
      for (Iterator it = occurrences.persistableIterator(); it.hasNext();) {
         result.put(it.next(), new WTArrayList());
      }
      QueryResult all = PersistenceHelper.manager.find(new QuerySpec(UsesOccurrenceUserIBAs.class));
      while (all.hasMoreElements()) {
         UsesOccurrenceUserIBAs ibas = (UsesOccurrenceUserIBAs) all.nextElement();
         ObjectReference ref = ibas.getOccurrenceReference();
         if (ref != null && occurrences.contains(ref.getObject())) {
            ((WTCollection) result.get(ref.getObject())).add(ibas);
         }
      }
      return result;
   }
}
