// Stand-in for the platform's reference to a version (branch): it resolves to the branch's latest iteration in the store.
package wt.vc;

import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.util.WTRuntimeException;

public class VersionReference extends ObjectReference {
   private VersionForeignKey versionKey;

   public static VersionReference newVersionReference(Iterated iterated) throws WTException {
      VersionReference ref = new VersionReference();
      ref.setObject(iterated);
      ref.versionKey = VersionForeignKey.newVersionForeignKey(iterated.getClass(), iterated.getBranchIdentifier());
      return ref;
   }

   public VersionForeignKey getVersionKey() { return versionKey; }

   /** The latest stored iteration of the version; the iteration given when none is stored. */
   public Persistable getObject() {
      try {
         for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(Iterated.class)); qr.hasMoreElements();) {
            Iterated it = (Iterated) qr.nextElement();
            if (it.isLatestIteration() && VersionForeignKey.newVersionForeignKey(it.getClass(), it.getBranchIdentifier()).equals(versionKey))
               return it;
         }
      } catch (WTException e) {
         throw new WTRuntimeException(e);
      }
      return super.getObject();
   }

   /** Two references to the same version are equal, whichever iteration they were made from. */
   public boolean equals(Object o) {
      return o instanceof VersionReference ? versionKey.equals(((VersionReference) o).versionKey) : false;
   }

   public int hashCode() { return versionKey.hashCode(); }

   public String toString() { return versionKey.toString(); }
}
