// Stand-in for the platform's base class of class handlers: the export and import steps, each a method a handler overrides.
package wt.ixb.publicforhandlers;

import java.util.ArrayList;
import java.util.List;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import wt.events.KeyedEvent;
import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.ixb.handlers.forattributes.ExpImpForUfidAttr;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.services.ManagerServiceFactory;
import wt.util.WTException;

public abstract class ClassExporterImporterTemplate implements ElementImporter {
   /** The root tag of the handler's documents: the rootTag of its @ExportableType, else the handler's name after "ExpImpFor". */
   protected String getRootTag() {
      ExportableType type = getClass().getAnnotation(ExportableType.class);
      if (type != null && !type.rootTag().isEmpty())
         return type.rootTag();
      String name = getClass().getSimpleName();
      return name.startsWith("ExpImpFor") ? name.substring("ExpImpFor".length()) : name;
   }

   public final String getRootTagName() { return getRootTag(); }

   // ---- export ----

   /** Called once with all objects this handler is about to export. */
   public void prepareForExport(WTCollection objects, Exporter exporter) throws WTException {
   }

   /** Writes the object as a document with the root tag and hands it to the exporter. */
   public void exportObject(Object obj, Exporter exporter) throws WTException {
      IxbDocument doc = IxbHelper.newIxbDocument(getRootTag());
      exportAttributes(obj, doc, exporter);
      exporter.storeDocument(doc);
   }

   /** Writes the object's values into its document; by default its ufid (ObjectID/ufid). */
   protected void exportAttributes(Object obj, IxbDocument doc, Exporter exporter) throws WTException {
      IxbHndHelper.exportAttribute(ExpImpForUfidAttr.class, obj, doc, exporter);
   }

   // ---- conflicts ----

   public void prepareForCheckConflicts(List<IxbElement> elements, Importer importer) throws WTException {
   }

   public void checkConflicts(List<IxbElement> elements, Importer importer) throws WTException {
      for (IxbElement e : elements)
         checkConflicts(e, importer);
   }

   public void checkConflicts(IxbElement element, Importer importer) throws WTException {
   }

   // ---- import ----

   public int getImportPriority() throws WTException { return 0; }

   public String getObjectDisplayID(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.findUniqueObjectId(element);
   }

   public void prepareForImport(List<IxbElement> elements, Importer importer) throws WTException {
   }

   /**
    * Imports the elements: an element whose object exists already gives that object; for the others
    * an object is created, given its attributes, stored, and given the attributes that need it stored.
    * @return each element with its object; elements whose object was not created are left out
    */
   public List<ElementObjectPair> importElements(List<IxbElement> elements, Importer importer, String path, String context) throws WTException {
      prepareForImport(elements, importer);
      List<ElementObjectPair> result = new ArrayList<>();
      List<ElementObjectPair> created = new ArrayList<>();
      for (ElementObjectPair pair : findAmongExistingObjectsInternal(elements, importer)) {
         importer.setCurrentObjId(pair.element);
         if (pair.object != null) {
            result.add(pair);
            log(pair.object, importer, false, false);
            continue;
         }
         Object obj = createObject(pair.element, importer);
         if (obj == null)
            log(null, importer, false, true);
         else
            created.add(new ElementObjectPair(pair.element, obj));
      }
      importer.setCurrentObjId(null);
      created = importObjectsAttributesAfterStore(storeObjects(importObjectsAttributes(created, importer), importer), importer);
      for (ElementObjectPair pair : created) {
         result.add(pair);
         log(pair.object, importer, true, false);
      }
      return result;
   }

   private boolean objectNew, objectIgnored;

   private void log(Object obj, Importer importer, boolean isNew, boolean ignored) throws WTException {
      objectNew = isNew;
      objectIgnored = ignored;
      outputLog(obj, importer);
   }

   /** Whether the object last logged by outputLog was created by this import. */
   protected boolean isObjectNew() { return objectNew; }

   /** Whether the element last logged by outputLog was left out. */
   protected boolean isObjectIgnored() { return objectIgnored; }

   protected void setObjectIgnored(boolean ignored) { objectIgnored = ignored; }

   /** Called once per imported element with its object (null when ignored): counts it as new, existing or ignored. */
   public void outputLog(Object obj, Importer importer) throws WTException {
      if (isObjectIgnored())
         importer.increaseCountOfIgnoredObjects();
      else if (isObjectNew())
         importer.increaseCountOfNewObjects();
      else
         importer.increaseCountOfOldObjects();
   }

   /** Tells listeners (event CREATE_COLL_INFO) which objects an import created or updated. */
   protected void dispatchCreateCollInfoEvent(List<ElementObjectPair> pairs, Importer importer) throws WTException {
      List<Object> objects = new ArrayList<>();
      for (ElementObjectPair p : pairs)
         objects.add(p.object);
      ManagerServiceFactory.getDefault().dispatchVetoableEvent(new KeyedEvent("CREATE_COLL_INFO", objects),
            KeyedEvent.generateEventKey(KeyedEvent.class, "CREATE_COLL_INFO"));
   }

   protected List<ElementObjectPair> findAmongExistingObjectsInternal(List<IxbElement> elements, Importer importer) throws WTException {
      List<?> found = (List<?>) findAmongExistingObjects(elements, importer);
      List<ElementObjectPair> pairs = new ArrayList<>();
      for (int i = 0; i < elements.size(); i++)
         pairs.add(new ElementObjectPair(elements.get(i), found == null ? null : found.get(i)));
      return pairs;
   }

   /** Each element with its existing object (null where none). */
   public List<ElementObjectPair> _findAmongExistingObjects(List<IxbElement> elements, Importer importer) throws WTException {
      return findAmongExistingObjectsInternal(elements, importer);
   }

   /** The existing object of each element (null where none), in the elements' order. */
   public Object findAmongExistingObjects(List<IxbElement> elements, Importer importer) throws WTException {
      List<Object> found = new ArrayList<>();
      for (IxbElement e : elements)
         found.add(_findAmongExistingObjects(e, importer));
      return found;
   }

   /** The stored object the element stands for (found by its ObjectID/ufid), or null. */
   public Object _findAmongExistingObjects(IxbElement element, Importer importer) throws WTException {
      return IxbHndHelper.findObjectByUfid(element.getValue("ObjectID/ufid"), importer);
   }

   /** A new, unsaved object for the element; null leaves the element out. */
   public Object createObject(IxbElement element, Importer importer) throws WTException {
      return null;
   }

   public List<ElementObjectPair> importObjectsAttributes(List<ElementObjectPair> pairs, Importer importer) throws WTException {
      List<ElementObjectPair> out = new ArrayList<>();
      for (ElementObjectPair pair : pairs) {
         importer.setCurrentObjId(pair.element);
         Object obj = importObjectAttributes(pair.object, pair.element, importer);
         if (obj != null)
            out.add(new ElementObjectPair(pair.element, obj));
      }
      return out;
   }

   public Object importObjectAttributes(Object obj, IxbElement element, Importer importer) throws WTException {
      return obj;
   }

   public List<ElementObjectPair> storeObjects(List<ElementObjectPair> pairs, Importer importer) throws WTException {
      List<ElementObjectPair> out = new ArrayList<>();
      for (ElementObjectPair pair : pairs) {
         Object obj = storeObject(pair.object, pair.element, importer);
         if (obj != null) {
            importer.addImportedObject(pair.element.getValue("ObjectID/ufid"), (Persistable) obj);
            out.add(new ElementObjectPair(pair.element, obj));
         }
      }
      return out;
   }

   /** Saves the new object; returns the saved object, or null when it was not stored. */
   public Object storeObject(Object obj, IxbElement element, Importer importer) throws WTException {
      return PersistenceHelper.manager.store((Persistable) obj);
   }

   public List<ElementObjectPair> importObjectsAttributesAfterStore(List<ElementObjectPair> pairs, Importer importer) throws WTException {
      List<ElementObjectPair> out = new ArrayList<>();
      for (ElementObjectPair pair : pairs) {
         Object obj = importObjectAttributesAfterStore(pair.object, pair.element, importer);
         if (obj != null)
            out.add(new ElementObjectPair(pair.element, obj));
      }
      return out;
   }

   public Object importObjectAttributesAfterStore(Object obj, IxbElement element, Importer importer) throws WTException {
      return obj;
   }
}
