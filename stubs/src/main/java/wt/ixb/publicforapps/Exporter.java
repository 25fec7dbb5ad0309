// Stand-in for the platform's exporter: each object goes to its registered class handler, which writes it as one XML document.
package wt.ixb.publicforapps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.facade.ixb.IxbDocument;
import wt.fc.Persistable;
import wt.fc.SummaryEventContributions;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.ixb.publicforapps.contextData.ContextData;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.util.WTException;

public class Exporter {
   public final AttributeExporterImporterManager attributeExporterImporterManager = new AttributeExporterImporterManager();

   private final WTContainerRef sourceContainerRef;
   private final List<IxbDocument> documents = new ArrayList<>();
   private final ContextData contextData = new ContextData();

   Exporter(WTContainerRef sourceContainerRef) { this.sourceContainerRef = sourceContainerRef; }

   public WTContainerRef getSourceContainerRef() { return sourceContainerRef; }

   public ContextData getContextData() { return contextData; }

   /** Called by a class handler with the document it wrote. */
   public void storeDocument(IxbDocument document) { documents.add(document); }

   /**
    * Exports the objects: each handler prepares for all its objects, then exports each.
    * @return the documents written, in order
    * @throws WTException when an object's class has no registered handler
    */
   public List<IxbDocument> doExport(WTCollection objects) throws WTException {
      Map<ClassExporterImporterTemplate, WTCollection> byHandler = new LinkedHashMap<>();
      for (Iterator<?> i = objects.persistableIterator(); i.hasNext();) {
         Persistable p = (Persistable) i.next();
         ClassExporterImporterTemplate h = IxbHelper.handlerFor(p.getClass());
         if (h == null)
            throw new WTException("No export/import handler registered for " + p.getClass().getName());
         byHandler.computeIfAbsent(h, k -> new WTArrayList()).add(p);
      }
      int first = documents.size();
      for (Map.Entry<ClassExporterImporterTemplate, WTCollection> e : byHandler.entrySet()) {
         e.getKey().prepareForExport(e.getValue(), this);
         for (Iterator<?> i = e.getValue().persistableIterator(); i.hasNext();)
            e.getKey().exportObject(i.next(), this);
      }
      SummaryEventContributions.contribute("ExportSummaryEvent", objects.persistableCollection(), new Class<?>[] { WTContainerRef.class },
            sourceContainerRef != null ? sourceContainerRef : WTContainerHelper.getExchangeRef());
      return new ArrayList<>(documents.subList(first, documents.size()));
   }

   /** Exports one object; null when its handler wrote nothing. */
   public IxbDocument doExport(Persistable object) throws WTException {
      List<IxbDocument> docs = doExport(new WTArrayList(java.util.Collections.singleton(object)));
      return docs.isEmpty() ? null : docs.get(0);
   }
}
