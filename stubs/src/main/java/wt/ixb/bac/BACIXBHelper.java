// Stand-in for the platform's BAC (business administrative change) helper: BAC context tests, report caches, object identities and lookups.
package wt.ixb.bac;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

public class BACIXBHelper {
   /** The BAC import and delete reports: per object identity, its entries (objectType, status, summary, ...). */
   private static final Map<Object, Map<String, String>> IMPORT_REPORT = new HashMap<>();
   private static final Map<Object, Map<String, String>> DELETE_REPORT = new HashMap<>();

   private static IXApplicationContext context(IXApplicationContext c) { return IXApplicationContext.BAC.equals(c) ? c : null; }

   public static boolean isBAC(Exporter exporter) { return context(exporter.getContextData().getIXApplicationContext()) != null; }

   public static boolean isBAC(Importer importer) { return context(importer.getContextData().getIXApplicationContext()) != null; }

   /** A BAC import that keeps the target synchronized with the source. */
   public static boolean isSynchronized(Importer importer) {
      IXApplicationContext c = context(importer.getContextData().getIXApplicationContext());
      return c != null && IXApplicationContext.SYNCHRONIZED.equals(c.getSubContext());
   }

   /** A BAC import in selective mode, whose changes are tracked one by one. */
   public static boolean isTracked(Importer importer) {
      IXApplicationContext c = context(importer.getContextData().getIXApplicationContext());
      return c != null && IXApplicationContext.SELECTIVEMODE.equals(c.getSubContext());
   }

   /** The identity the report names the object by: the selector and the object's identity. */
   public static String getIdentityFromObject(Object object, String selector) {
      return selector + "|" + (object instanceof Persistable ? ((Persistable) object).getIdentity() : String.valueOf(object));
   }

   /** The identity of the element's object: the selector and its "identity" value, else its id in the file. */
   public static String getIdentityFromElement(IxbElement element, String selector) {
      String identity = element.getValue("identity");
      return selector + "|" + (identity != null ? identity : IxbHndHelper.findUniqueObjectId(element));
   }

   /** The principal named in the element: its "name" attribute, else its "name" value. */
   public static String getPrincipalStr(IxbElement principalElement) {
      String name = principalElement.getAttribute("name");
      return name != null ? name : principalElement.getValue("name");
   }

   /** The arguments of the "principal not found" message: the principal named in the element and the rule or object it was for. */
   public static String[] getPrincipalNotFoundMsg(IxbElement principalElement, String objectIdentity) {
      return new String[] { principalElement == null ? null : getPrincipalStr(principalElement), objectIdentity };
   }

   private static synchronized void put(Map<Object, Map<String, String>> report, Object id, String entry, String value) {
      report.computeIfAbsent(id, k -> new HashMap<>()).put(entry, value);
   }

   public static void setObjectTypeInImportCache(String id, String type) { put(IMPORT_REPORT, id, "objectType", type); }

   public static void setImportStatusInImportCache(String id, String status) { put(IMPORT_REPORT, id, "status", status); }

   public static void setImportSummaryInImportCache(String id, String summary) { put(IMPORT_REPORT, id, "summary", summary); }

   public static void setsearchMechanismInImportCache(String id, String mechanism) { put(IMPORT_REPORT, id, "searchMechanism", mechanism); }

   public static void setObjectTypeInDeleteCache(Object id, String type) { put(DELETE_REPORT, id, "objectType", type); }

   public static void setStatusInDeleteCache(Object id, String status) { put(DELETE_REPORT, id, "status", status); }

   public static void setImportSummaryInDeleteCache(Object id, String summary) { put(DELETE_REPORT, id, "summary", summary); }

   public static void setsearchMechanismInDeleteCache(Object id, String mechanism) { put(DELETE_REPORT, id, "searchMechanism", mechanism); }

   public static void setConflictInDeleteCache(Object id, String conflict) { put(DELETE_REPORT, id, "conflict", conflict); }

   /** The stored objects of the local ids (object identifiers written by the source) that name one here. */
   public static Map<Object, WTReference> findObjectsByLocalId(Set<String> localIds, Importer importer) throws WTException {
      return find(localIds, importer);
   }

   /** The stored objects of the ufids (the objects' identities across systems) that name one here. */
   public static Map<Object, WTReference> findObjectsByCI(Set<String> ufids, Importer importer) throws WTException {
      return find(ufids, importer);
   }

   private static Map<Object, WTReference> find(Set<String> ids, Importer importer) throws WTException {
      Map<Object, WTReference> found = new HashMap<>();
      for (String id : ids) {
         Persistable p = IxbHndHelper.findObjectByUfid(id, importer);
         if (p != null) found.put(id, ObjectReference.newObjectReference(p));
      }
      return found;
   }
}
