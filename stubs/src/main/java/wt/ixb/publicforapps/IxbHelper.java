// Stand-in for the platform's export/import entry points and its registry of class handlers (wt.ixb.handler.<class>=<handler> in service.properties).
package wt.ixb.publicforapps;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import wt.facade.ixb.IxbDocument;
import wt.inf.container.WTContainerRef;
import wt.ixb.impl.doc.IxbDomDocument;
import wt.ixb.publicforhandlers.ClassExporterImporterTemplate;
import wt.util.WTException;

public class IxbHelper {
   static final String RESOURCE = "/wt/services/service.properties";
   static final String PREFIX = "wt.ixb.handler.";

   private static Properties registrations;
   private static final Map<String, ClassExporterImporterTemplate> handlers = new HashMap<>();

   public static IxbDocument newIxbDocument() { return new IxbDomDocument("ixb"); }

   public static IxbDocument newIxbDocument(String rootTag) { return new IxbDomDocument(rootTag); }

   public static Exporter newExporter(Object exportHandler, WTContainerRef sourceContainerRef, String dtd, Object options) {
      return new Exporter(sourceContainerRef);
   }

   public static Importer newImporter(WTContainerRef targetContainerRef) { return new Importer(targetContainerRef); }

   private static synchronized Properties registrations() throws WTException {
      if (registrations == null) {
         Properties p = new Properties();
         try (InputStream in = IxbHelper.class.getResourceAsStream(RESOURCE)) {
            if (in != null) p.load(in);
         } catch (IOException e) {
            throw new WTException(e, "Cannot read " + RESOURCE);
         }
         registrations = p;
      }
      return registrations;
   }

   /** The handler registered for the class, else for its nearest registered superclass or interface; null if none. */
   static ClassExporterImporterTemplate handlerFor(Class<?> type) throws WTException {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         ClassExporterImporterTemplate h = handler(registrations().getProperty(PREFIX + c.getName()));
         if (h != null) return h;
         for (Class<?> i : c.getInterfaces()) {
            h = handlerFor(i);
            if (h != null) return h;
         }
      }
      return null;
   }

   /** The registered handler whose root tag is the tag; null if none. */
   static ClassExporterImporterTemplate handlerForTag(String tag) throws WTException {
      for (String key : registrations().stringPropertyNames()) {
         if (!key.startsWith(PREFIX)) continue;
         ClassExporterImporterTemplate h = handler(registrations().getProperty(key));
         if (h != null && tag.equals(h.getRootTagName())) return h;
      }
      return null;
   }

   private static synchronized ClassExporterImporterTemplate handler(String handlerClass) throws WTException {
      if (handlerClass == null) return null;
      ClassExporterImporterTemplate h = handlers.get(handlerClass.trim());
      if (h == null) {
         try {
            h = (ClassExporterImporterTemplate) Class.forName(handlerClass.trim()).getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException | LinkageError e) {
            throw new WTException(e, "Cannot create export/import handler " + handlerClass);
         }
         handlers.put(handlerClass.trim(), h);
      }
      return h;
   }
}
