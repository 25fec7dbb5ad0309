// Stand-in for the platform's archive-restore helper. Restored objects are found by the identifier they were archived with; the stand-in's store gives every saved object a new identifier, so archived identifiers are not reused.
package wt.ixb.archive;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.pom.Transaction;
import wt.util.WTException;

public class ArchiveHndHelper {
   /** The stored object with the element's archived identifier (ObjectID/localId), or null. */
   public static Object findAmongExistingObjectsForRestore(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.findObjectByUfid(element.getValue("ObjectID/localId"), importer);
   }

   /** Asks the store to reuse the identifier; the stand-in's store does not, so nothing is kept. */
   public static void addOidForReuse(Transaction transaction, ObjectIdentifier oid) {
   }

   /** The object, which keeps the identifier the store gives it (see addOidForReuse). */
   public static Object restoreObjectId(Object obj, IxbElement element, Importer importer) {
      return obj;
   }
}
