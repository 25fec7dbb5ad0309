// Stand-in for the platform's base class of link handlers: a link is exported with the ufids of its two ends and imported between the objects they name.
package wt.ixb.publicforhandlers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.BinaryLink;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.query.QuerySpec;
import wt.util.WTException;

public abstract class ExpImpForLinkObject extends ClassExporterImporterTemplate {
   /** Which end's owner the link is stored with. */
   public enum LinkStoreOwnershipType { NONE, ROLE_A, ROLE_B, ROLES_BOTH }

   protected abstract Class getLinkClass();

   /** The element path of role A's reference, e.g. "roleA/ObjectReference". */
   protected abstract String getLinkRoleATag();

   protected abstract String getLinkRoleBTag();

   protected LinkStoreOwnershipType getLinkStoreOwnershipType() { return LinkStoreOwnershipType.NONE; }

   /** Links are imported after the objects they join. */
   public int getImportPriority() throws WTException { return 100; }

   /** Writes the ufids of the link's ends at the role tags. */
   protected void exportAttributes(Object obj, IxbDocument doc, Exporter exporter) throws WTException {
      super.exportAttributes(obj, doc, exporter);
      BinaryLink link = (BinaryLink) obj;
      doc.addValue(getLinkRoleATag() + "/ufid", IxbHndHelper.getUfidString(link.getRoleAObject(), exporter));
      doc.addValue(getLinkRoleBTag() + "/ufid", IxbHndHelper.getUfidString(link.getRoleBObject(), exporter));
   }

   protected Persistable getRoleAObject(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.getEndOftheLink(element, importer, getLinkRoleATag(), false, null);
   }

   protected Persistable getRoleBObject(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.getEndOftheLink(element, importer, getLinkRoleBTag(), false, null);
   }

   /** The role A object of each element that has one found. */
   protected Map<IxbElement, Persistable> getRoleAObject(List<IxbElement> elements, Importer importer) throws WTException {
      Map<IxbElement, Persistable> map = new LinkedHashMap<>();
      for (IxbElement e : elements) {
         Persistable p = getRoleAObject(e, importer);
         if (p != null) map.put(e, p);
      }
      return map;
   }

   protected Map<IxbElement, Persistable> getRoleBObject(List<IxbElement> elements, Importer importer) throws WTException {
      Map<IxbElement, Persistable> map = new LinkedHashMap<>();
      for (IxbElement e : elements) {
         Persistable p = getRoleBObject(e, importer);
         if (p != null) map.put(e, p);
      }
      return map;
   }

   protected boolean isDanglingLinkAllowed(IxbElement element, Importer importer) { return false; }

   /** Notes in the user log that the link of the element is not imported. */
   protected void logLinkIgnoreMessage(IxbElement element) {
      LogHelper.userLog(LogHelper.RESOURCE, "LINK_IGNORED", new Object[] { IxbHndHelper.findUniqueObjectId(element) });
   }

   /** The link is ignored by its import action, or when an end is missing and the importer ignores missing ends. */
   public boolean isLinkIgnored(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.shouldIgnoreAttributeConflict(null, element, importer)
            || importer.isIgnoreMissingRoleFailure() && !isDanglingLinkAllowed(element, importer)
                  && (end(element, importer, true) == null || end(element, importer, false) == null);
   }

   private Persistable end(IxbElement element, Importer importer, boolean roleA) throws WTException {
      List<IxbElement> one = Collections.singletonList(element);
      return (roleA ? getRoleAObject(one, importer) : getRoleBObject(one, importer)).get(element);
   }

   /** Whether an end is missing that may not be (both must be found unless dangling links are allowed); missing ends are logged. */
   protected boolean validateEndpoints(IxbElement element, Importer importer, Persistable roleA, Persistable roleB) throws WTException {
      if (roleA != null && roleB != null || isDanglingLinkAllowed(element, importer)) return false;
      logMissingEndpointsError(roleA, roleB);
      return true;
   }

   /** Logs user error "76" when role A is missing and "1" when role B is. */
   protected void logMissingEndpointsError(Persistable roleA, Persistable roleB) throws WTException {
      if (roleA == null) LogHelper.userError("76", new Object[0]);
      if (roleB == null) LogHelper.userError("1", new Object[0]);
   }

   /** A new, unsaved link between the two ends. */
   protected Object createLinkObject(IxbElement element, Importer importer, Persistable roleA, Persistable roleB) throws WTException {
      return null;
   }

   /** The link between the objects the element's ends name; null when one is missing and may not be. */
   public Object createObject(IxbElement element, Importer importer) throws WTException {
      if (isLinkIgnored(element, importer)) return null;
      Persistable a = end(element, importer, true), b = end(element, importer, false);
      return validateEndpoints(element, importer, a, b) ? null : createLinkObject(element, importer, a, b);
   }

   /** The stored link of the link class between the element's two ends, or null. */
   public Object _findAmongExistingObjects(IxbElement element, Importer importer) throws WTException {
      Persistable a = end(element, importer, true), b = end(element, importer, false);
      if (a == null || b == null) return null;
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(getLinkClass())); qr.hasMoreElements();) {
         BinaryLink l = (BinaryLink) qr.nextElement();
         if (PersistenceHelper.isEquivalent(l.getRoleAObject(), a) && PersistenceHelper.isEquivalent(l.getRoleBObject(), b)) return l;
      }
      return null;
   }

   public Object storeObject(Object link, IxbElement element, Importer importer) throws WTException {
      return persistLinkObject(link, element, importer);
   }

   protected Object persistLinkObject(Object link, IxbElement element, Importer importer) throws WTException {
      return PersistenceHelper.manager.store((Persistable) link);
   }
}
