// Stand-in for the platform's helper of reference elements (tag/ObjectID/ufid, tag/ObjectID/localId) naming objects in an import.
package wt.ixb.publicforhandlers;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.ixb.publicforapps.Importer;
import wt.ixb.util.IXBObjectNotFoundException;
import wt.util.WTException;

public class ExpImpForObjectRefHelper {
   private static final Logger LOG = Logger.getLogger(ExpImpForObjectRefHelper.class.getName());

   /** The ufid (else local id) of the reference element with the tag. */
   public static String getImportedObjectIdString(IxbElement element, String tag) {
      String id = element.getValue(tag + "/ObjectID/ufid");
      return id != null ? id : element.getValue(tag + "/ObjectID/localId");
   }

   /** The object the reference names: one imported for it here, else a stored one. */
   public static Object findNCacheExistingObject(IxbElement element, Importer importer, String tag) throws WTException {
      String id = getImportedObjectIdString(element, tag);
      Persistable p = IxbHndHelper.findObjectByUfid(id, importer);
      if (p == null) throw new IXBObjectNotFoundException("No object for " + tag + " " + id);
      importer.addImportedObject(id, p);
      return p;
   }

   /** Whether the object the reference names was stored before this import created anything for it. */
   public static boolean doObjectExistPriorImport(IxbElement element, Importer importer, String tag) throws WTException {
      String id = getImportedObjectIdString(element, tag);
      return importer.getImportedObject(id) == null && IxbHndHelper.findObjectByUfid(id, null) != null;
   }

   public static WTException makeObjectNotFoundException(IxbElement element, String tag) {
      return new IXBObjectNotFoundException("No object for " + tag + " " + getImportedObjectIdString(element, tag) + " in " + element.getTag());
   }

   public static WTException makeObjectNotFoundException(IXBObjectNotFoundException cause, IxbElement element, String tag) {
      WTException e = makeObjectNotFoundException(element, tag);
      e.initCause(cause);
      return e;
   }

   public static void logAndThrowWTException(WTException e, String where) throws WTException {
      LOG.error(where + ": " + e.getMessage(), e);
      throw e;
   }

   public static void printLog(String message) { LOG.debug(message); }
}
