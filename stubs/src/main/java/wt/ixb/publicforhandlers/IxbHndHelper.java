// Stand-in for the platform's helper of export/import handlers: attribute handler calls, ufids, link ends, conflicts.
package wt.ixb.publicforhandlers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbElement;
import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.ufid.FederatableInfo;
import wt.ufid.FederatableServerHelper;
import wt.ufid.Federatable;
import wt.ufid.Ufid;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.util.WTRuntimeException;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class IxbHndHelper {
   /** An import element and the object made or found for it. */
   public static class ElementObjectPair {
      public IxbElement element;
      public Object object;

      public ElementObjectPair() {
      }

      public ElementObjectPair(IxbElement element, Object object) {
         this.element = element;
         this.object = object;
      }
   }

   // ---- attribute handlers ----

   public static void exportAttribute(Class<?> handlerClass, Object obj, IxbElement element, Exporter exporter) throws WTException {
      exporter.attributeExporterImporterManager.getAttributeExporterImporter(handlerClass).exportAttribute(obj, element, exporter);
   }

   public static Object importAttribute(Class<?> handlerClass, Object obj, IxbElement element, Importer importer) throws WTException {
      return importer.attributeExporterImporterManager.getAttributeExporterImporter(handlerClass).importAttribute(obj, element, importer);
   }

   @SuppressWarnings("unchecked")
   public static void importAttributeBatch(Class<?> handlerClass, List<? extends ElementObjectPair> pairs, Importer importer) throws WTException {
      importer.attributeExporterImporterManager.getAttributeExporterImporter(handlerClass).importAttributeBatch((List<ElementObjectPair>) pairs, importer);
   }

   public static void checkConflictForAttribute(Class<?> handlerClass, Object existingObj, IxbElement element, Importer importer) throws WTException {
      importer.attributeExporterImporterManager.getAttributeExporterImporter(handlerClass).checkConflictForAttribute(existingObj, element, importer);
   }

   @SuppressWarnings("unchecked")
   public static void checkConflictForAttributeBatch(Class<?> handlerClass, List<? extends ElementObjectPair> pairs, Importer importer,
         ElementImporter elementImporter) throws WTException {
      importer.attributeExporterImporterManager.getAttributeExporterImporter(handlerClass)
            .checkConflictForAttributeBatch((List<ElementObjectPair>) pairs, importer, elementImporter);
   }

   /** Adds a conflict (not overridable) when an imported value differs from the existing object's; null and "" count as equal. */
   public static void checkConflictAgainstExistingObject(String resource, String key, String importedValue, String existingValue,
         String objID, Importer importer) {
      String a = importedValue == null ? "" : importedValue, b = existingValue == null ? "" : existingValue;
      if (!a.equals(b))
         importer.generalConflictSet.addConflict(new IXBImpConflict(resource, key, new Object[] { importedValue, existingValue }, objID, false));
   }

   /** The import action chosen for the element (its "action" attribute), e.g. "Ignore"; null when none. */
   public static String getActionName(IxbElement element, Importer importer) {
      return element == null ? null : element.getAttribute("action");
   }

   public static boolean shouldIgnoreAttributeConflict(Object obj, IxbElement element, Importer importer) {
      return "Ignore".equals(getActionName(element, importer));
   }

   // ---- ufids and identities ----

   public static String getUfidString(Persistable obj, Exporter exporter) throws WTException {
      return obj == null ? null : FederatableServerHelper.ufidOf(obj).toString();
   }

   public static String getUfidOfObject(Federatable obj) throws WTException {
      return FederatableServerHelper.ufidOf(obj).toString();
   }

   public static Ufid getUfidOfUfidXmlImage(String image) { return image == null || image.isEmpty() ? null : new Ufid(image); }

   /** Gives the imported object the ufid it had in the exporting system, so later imports find it. */
   public static void storeObjectsBirthUfid(Federatable obj, String ufid, String containerId) throws WTException {
      if (ufid == null) return;
      FederatableInfo info = obj.getFederatableInfo() == null ? FederatableInfo.newFederatableInfo() : obj.getFederatableInfo();
      info.setBirthUfid(new Ufid(ufid));
      try {
         obj.setFederatableInfo(info);
      } catch (WTPropertyVetoException e) {
         throw new WTException(e);
      }
      if (PersistenceHelper.isPersistent(obj)) PersistenceHelper.manager.modify(obj);
   }

   /**
    * The object a ufid names: one imported for it by this importer, else a stored object born with
    * it or having it as identifier; null when none.
    */
   public static Persistable findObjectByUfid(String ufid, Importer importer) throws WTException {
      if (ufid == null) return null;
      Persistable p = importer == null ? null : importer.getImportedObject(ufid);
      if (p == null) p = FederatableServerHelper.service.findCorrespondingObjectSet(Collections.singleton(new Ufid(ufid))).get(new Ufid(ufid));
      if (p == null && ufid.indexOf(':') > 0) {
         try {
            p = ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(ufid)).getObject();
         } catch (WTRuntimeException | IllegalArgumentException e) {
            p = null;
         }
      }
      return p;
   }

   public static String getObjectIdImage(Persistable obj) {
      ObjectIdentifier oid = PersistenceHelper.getObjectIdentifier(obj);
      return oid == null ? null : oid.getStringValue();
   }

   /** A text naming the element in messages: its tag and the ufid or local id it carries. */
   public static String findUniqueObjectId(IxbElement element) {
      String id = element.getValue("ObjectID/ufid");
      if (id == null) id = element.getValue("ObjectID/localId");
      return element.getTag() + (id == null ? "" : " " + id);
   }

   // ---- link ends ----

   /**
    * The object named at the tag of the link element ("tag/ufid", else "tag/localId"); when master
    * is set, an iteration found there gives its master.
    */
   public static Persistable getEndOftheLink(IxbElement linkElement, Importer importer, String tag, boolean master, Class<?> masterClass)
         throws WTException {
      String ufid = linkElement.getValue(tag + "/ufid");
      Persistable p = findObjectByUfid(ufid != null ? ufid : linkElement.getValue(tag + "/localId"), importer);
      return master && p != null ? makeSureItIsMaster(p) : p;
   }

   public static Map<IxbElement, Persistable> getEndOftheLink(List<IxbElement> linkElements, Importer importer, String tag, boolean master,
         Class<?> masterClass) throws WTException {
      Map<IxbElement, Persistable> map = new LinkedHashMap<>();
      for (IxbElement e : linkElements) {
         Persistable p = getEndOftheLink(e, importer, tag, master, masterClass);
         if (p != null) map.put(e, p);
      }
      return map;
   }

   /** An iteration's master; a master as it is. */
   public static Mastered makeSureItIsMaster(Persistable obj) {
      return obj instanceof Iterated ? ((Iterated) obj).getMaster() : (Mastered) obj;
   }

   /** A link is ignored when its action is "Ignore", or when the end at the tag is missing and the importer ignores missing ends. */
   public static boolean isLinkIgnored(IxbElement linkElement, Importer importer, String tag, boolean master) throws WTException {
      return shouldIgnoreAttributeConflict(null, linkElement, importer)
            || importer.isIgnoreMissingRoleFailure() && getEndOftheLink(linkElement, importer, tag, master, null) == null;
   }

   /** The objects of the class that a delta export limits itself to; null as this exporter makes full exports. */
   public static WTCollection getDeltaObjectsForExport(Exporter exporter, Class<?> type) {
      return null;
   }

   // ---- containers ----

   public static WTContainerRef getContainerRefFromImporter(IxbElement element, Importer importer) {
      return importer.getTargetContainerRef();
   }

   public static String getContainerId(WTContainerRef ref) {
      return ref == null || ref.getKey() == null ? null : ref.getKey().getStringValue();
   }

   public static String getPathOfContainer(WTContainerRef ref) throws WTException {
      return ref == null ? null : WTContainerHelper.getPath(ref);
   }
}
