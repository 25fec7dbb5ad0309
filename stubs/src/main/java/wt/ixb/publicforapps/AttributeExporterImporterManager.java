// Stand-in for the platform's cache of attribute handlers used during one export or import.
package wt.ixb.publicforapps;

import java.util.HashMap;
import java.util.Map;

import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;

public class AttributeExporterImporterManager {
   private final Map<Class<?>, AttributeExporterImporterTemplate> handlers = new HashMap<>();

   /** The one instance of the handler class for this export or import. */
   public AttributeExporterImporterTemplate getAttributeExporterImporter(Class<?> handlerClass) throws WTException {
      AttributeExporterImporterTemplate h = handlers.get(handlerClass);
      if (h == null) {
         try {
            h = (AttributeExporterImporterTemplate) handlerClass.getDeclaredConstructor().newInstance();
         } catch (ReflectiveOperationException e) {
            throw new WTException(e, "Cannot create attribute handler " + handlerClass.getName());
         }
         handlers.put(handlerClass, h);
      }
      return h;
   }
}
