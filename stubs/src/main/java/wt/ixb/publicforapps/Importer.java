// Stand-in for the platform's importer: each document goes to the class handler of its root tag, which checks conflicts and creates or finds the object.
package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wt.facade.ixb.IxbDocument;
import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.SummaryEventContributions;
import wt.inf.container.WTContainerRef;
import wt.ixb.conflictFramework.conflictResolution.IXBConflictType;
import wt.ixb.publicforapps.contextData.ContextData;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.ixb.publicforhandlers.IxbHndHelper.ElementObjectPair;
import wt.ixb.publicforhandlers.imp.IXBImpConflict;
import wt.util.WTException;

public class Importer {
   /** The conflicts found while checking one import, and the object they are reported for. */
   public static class ConflictSet {
      private final List<Object> conflicts = new ArrayList<>();
      private String currentObjectID = "";

      public void setCurrentObjectID(String id) { currentObjectID = id; }

      public String getCurrentObjectID() { return currentObjectID; }

      public void addConflict(Object conflict) { conflicts.add(conflict); }

      public void addConflict(wt.conflict.ConflictType type, IXBImpConflict conflict, IxbElement element, Importer importer, Object resolution) {
         conflicts.add(conflict);
      }

      public void addConflictDesc(IXBImpConflict conflict) { conflicts.add(conflict); }

      public List<Object> getConflicts() { return conflicts; }
   }

   public final ConflictSet generalConflictSet = new ConflictSet();
   public final ConflictSet existingObjectsConflictSet = new ConflictSet();
   public final Map<Object, Object> generalContext = new HashMap<>();
   public final AttributeExporterImporterManager attributeExporterImporterManager = new AttributeExporterImporterManager();

   private final WTContainerRef targetContainerRef;
   private final String handlerPrefix;
   private final ContextData contextData = new ContextData();
   private final Map<String, Persistable> importedByUfid = new HashMap<>();
   private final Map<Object, Object> modifiedObjects = new LinkedHashMap<>();
   private boolean performConflictResolution = true;
   private boolean ignoreMissingRoleFailure;
   private IxbElement currentElement;
   private int newObjects, oldObjects, ignoredObjects;

   Importer(WTContainerRef targetContainerRef, String handlerPrefix) {
      this.targetContainerRef = targetContainerRef;
      this.handlerPrefix = handlerPrefix;
   }

   public WTContainerRef getTargetContainerRef() { return targetContainerRef; }

   public ContextData getContextData() { return contextData; }

   public boolean shouldPerformConflictResolution() { return performConflictResolution; }

   /** An import option: with it off, conflicts found are not checked for blocking ones. */
   public void setPerformConflictResolution(boolean perform) { performConflictResolution = perform; }

   /** When set, a link whose end is missing is skipped instead of failing the import. */
   public boolean isIgnoreMissingRoleFailure() { return ignoreMissingRoleFailure; }

   public void setIgnoreMissingRoleFailure(boolean ignore) { ignoreMissingRoleFailure = ignore; }

   /** The element being imported, for messages; null when none. */
   public void setCurrentObjId(IxbElement element) { currentElement = element; }

   public void removeKeyFromContext(Object key) { generalContext.remove(key); }

   public void addToModifiedObjects(Object key, Object object) { modifiedObjects.put(key, object); }

   public void increaseCountOfNewObjects() { newObjects++; }

   public void increaseCountOfOldObjects() { oldObjects++; }

   public void increaseCountOfIgnoredObjects() { ignoredObjects++; }

   /** The import's summary: objects created, found existing, and left out. */
   public String toString() { return "new " + newObjects + ", existing " + oldObjects + ", ignored " + ignoredObjects; }

   /** Records the object imported for an exported object's ufid, so links to it resolve to it. */
   public void addImportedObject(String ufid, Persistable object) {
      if (ufid != null) importedByUfid.put(ufid, object);
   }

   public Persistable getImportedObject(String ufid) { return importedByUfid.get(ufid); }

   /**
    * Imports the documents. They are grouped by the handler of their root tag and the groups run
    * in rising import priority; each group is checked for conflicts first, and a conflict that
    * can't be overridden stops the import before anything of the group is stored.
    * @return the imported (or found existing) objects
    */
   public List<Object> doImport(List<IxbDocument> documents) throws WTException {
      // The import runs in the server, inside a method context of its own when the caller has none.
      wt.method.MethodContext created = wt.method.MethodContext.getContext(Thread.currentThread()) == null
            ? new wt.method.MethodContext("doImport", null) : null;
      try {
         return importDocuments(documents);
      } finally {
         if (created != null) created.unregister();
      }
   }

   private List<Object> importDocuments(List<IxbDocument> documents) throws WTException {
      Map<ClassExporterImporterTemplate, List<IxbElement>> byHandler = new LinkedHashMap<>();
      for (IxbDocument d : documents) {
         ClassExporterImporterTemplate h = IxbHelper.handlerForTag(handlerPrefix, d.getTag());
         if (h == null && handlerPrefix != IxbHelper.PREFIX) h = IxbHelper.handlerForTag(IxbHelper.PREFIX, d.getTag());
         if (h == null)
            throw new WTException("No export/import handler registered for tag " + d.getTag());
         byHandler.computeIfAbsent(h, k -> new ArrayList<>()).add(d);
      }
      TreeMap<Integer, List<ClassExporterImporterTemplate>> byPriority = new TreeMap<>();
      for (ClassExporterImporterTemplate h : byHandler.keySet())
         byPriority.computeIfAbsent(h.getImportPriority(), k -> new ArrayList<>()).add(h);
      List<Object> result = new ArrayList<>();
      for (List<ClassExporterImporterTemplate> handlers : byPriority.values())
         for (ClassExporterImporterTemplate h : handlers) {
            List<IxbElement> elements = byHandler.get(h);
            h.prepareForCheckConflicts(elements, this);
            h.checkConflicts(elements, this);
            if (performConflictResolution) {
               List<String> blocking = new ArrayList<>();
               for (Object c : generalConflictSet.getConflicts())
                  if (!(c instanceof IXBImpConflict) || !((IXBImpConflict) c).isOverridable())
                     blocking.add(String.valueOf(c));
               if (!blocking.isEmpty())
                  throw new WTException("Import conflicts: " + blocking);
            }
            List<ElementObjectPair> pairs = h.importElements(elements, this, null, null);
            if (pairs != null)
               for (ElementObjectPair p : pairs)
                  result.add(p.object);
         }
      SummaryEventContributions.contribute("ImportSummaryEvent", result, new Class<?>[0]);
      return result;
   }
}
