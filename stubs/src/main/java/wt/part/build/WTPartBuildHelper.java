// Stand-in for the platform's part build service helper.
package wt.part.build;

import java.util.Iterator;

import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.part.PartUsesOccurrence;
import wt.util.WTException;

public class WTPartBuildHelper {
   public static final WTPartBuildHelper service = new WTPartBuildHelper();

   /** The deleted build references saved for each of the parts (a part without any maps to an empty collection). */
   public wt.fc.collections.WTKeyedMap getDeletedBuildReferences2(WTCollection parts) throws WTException {
      wt.fc.collections.WTKeyedMap result = new wt.fc.collections.WTKeyedHashMap();
      for (Iterator it = parts.persistableIterator(); it.hasNext();) {
         result.put(it.next(), new wt.fc.collections.WTArrayList());
      }
      wt.fc.QueryResult all = PersistenceHelper.manager.find(new wt.query.QuerySpec(DeletedBuildReference.class));
      while (all.hasMoreElements()) {
         DeletedBuildReference ref = (DeletedBuildReference) all.nextElement();
         if (ref.getPartReference() != null && parts.contains(ref.getPartReference().getObject())) {
            ((WTCollection) result.get(ref.getPartReference().getObject())).add(ref);
         }
      }
      return result;
   }

   /** Takes the occurrences out of the built structure of the sources: each becomes a non-built occurrence again. */
   public void disassociatePartStructureLinks(WTCollection sources, WTSet occurrences) throws WTException {
      for (Iterator it = occurrences.persistableIterator(PartUsesOccurrence.class, true); it.hasNext();) {
         PartUsesOccurrence occ = (PartUsesOccurrence) it.next();
         occ.setSourceIdentification(null);
         if (PersistenceHelper.isPersistent(occ)) {
            PersistenceHelper.manager.modify(occ);
         }
      }
   }
}
