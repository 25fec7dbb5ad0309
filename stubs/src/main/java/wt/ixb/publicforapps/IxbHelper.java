// Stand-in for the platform's export/import entry points and its registry of class handlers (wt.ixb.handler.<class>=<handler> in service.properties; a class's archive restorer as wt.ixb.archive.handler.<class>).
package wt.ixb.publicforapps;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.facade.ixb.IxbDocument;
import wt.inf.container.WTContainerRef;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.services.applicationcontext.implementation.ServiceProperties;
import wt.util.WTException;

public class IxbHelper {
   static final String PREFIX = "wt.ixb.handler.";
   static final String ARCHIVE_PREFIX = "wt.ixb.archive.handler.";
   private static final Logger LOG = Logger.getLogger(IxbHelper.class.getName());
   private static final Map<String, ClassExporterImporterTemplate> handlers = new HashMap<>();

   public static IxbDocument newIxbDocument() { return new IxbDomDocument("ixb"); }

   public static IxbDocument newIxbDocument(String rootTag) { return new IxbDomDocument(rootTag); }

   public static Exporter newExporter(Object exportHandler, WTContainerRef sourceContainerRef, String dtd, Object options) {
      return new Exporter(sourceContainerRef);
   }

   public static Importer newImporter(WTContainerRef targetContainerRef) { return new Importer(targetContainerRef, PREFIX); }

   /** An importer that restores archived objects: a tag goes to its class's archive restorer, else to its handler. */
   public static Importer newArchiveRestorer(WTContainerRef targetContainerRef) { return new Importer(targetContainerRef, ARCHIVE_PREFIX); }

   /** The handler registered for the class, else for its nearest registered superclass or interface; null if none. */
   static ClassExporterImporterTemplate handlerFor(Class<?> type) throws WTException {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         String name = ServiceProperties.getProperties().getProperty(PREFIX + c.getName());
         if (name != null) return handler(name);
         for (Class<?> i : c.getInterfaces()) {
            ClassExporterImporterTemplate h = handlerFor(i);
            if (h != null) return h;
         }
      }
      return null;
   }

   /** The handler registered under the prefix whose root tag is the tag; null if none. Handlers that can't be loaded are skipped. */
   static ClassExporterImporterTemplate handlerForTag(String prefix, String tag) {
      for (String key : ServiceProperties.getProperties().stringPropertyNames()) {
         if (!key.startsWith(prefix)) continue;
         try {
            ClassExporterImporterTemplate h = handler(ServiceProperties.getProperties().getProperty(key));
            if (tag.equals(h.getRootTagName())) return h;
         } catch (WTException e) {
            LOG.warn("Export/import handler not usable: " + key, e);
         }
      }
      return null;
   }

   private static synchronized ClassExporterImporterTemplate handler(String handlerClass) throws WTException {
      ClassExporterImporterTemplate h = handlers.get(handlerClass);
      if (h == null) {
         try {
            h = (ClassExporterImporterTemplate) ServiceProperties.loadClass(handlerClass).getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            throw new WTException(e, "Cannot create export/import handler " + handlerClass);
         }
         handlers.put(handlerClass, h);
      }
      return h;
   }
}
