// Stand-in for the platform's export/import of whether an object is a template ("templated"). Templateable objects are the project's own, so their template data (getTemplate/setTemplate of a bean with isTemplated/setTemplated) is reached by its accessors' names.
package wt.ixb.publicforhandlers;

import java.lang.reflect.Method;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.util.WTException;

public class ExpImpForTemplateableAttr {
   public static void exportTemplateAttributes(Object obj, IxbElement element, Exporter exporter) throws WTException {
      element.addValue("templated", String.valueOf(call(obj, "isTemplated")));
   }

   /** Marks the object as a template when the element says so. */
   public static void importTemplateAttributes(Object obj, IxbElement element, Importer importer) throws WTException {
      if (!Boolean.parseBoolean(element.getValue("templated"))) return;
      try {
         Method get = obj.getClass().getMethod("getTemplate");
         Object info = get.invoke(obj);
         if (info == null) info = get.getReturnType().getDeclaredConstructor().newInstance();
         info.getClass().getMethod("setTemplated", boolean.class).invoke(info, true);
         obj.getClass().getMethod("setTemplate", get.getReturnType()).invoke(obj, info);
      } catch (ReflectiveOperationException e) {
         throw new WTException(e, "Cannot mark " + obj + " as a template");
      }
   }

   private static Object call(Object obj, String method) throws WTException {
      try {
         return obj.getClass().getMethod(method).invoke(obj);
      } catch (ReflectiveOperationException e) {
         throw new WTException(e, "No " + method + " on " + obj.getClass().getName());
      }
   }
}
