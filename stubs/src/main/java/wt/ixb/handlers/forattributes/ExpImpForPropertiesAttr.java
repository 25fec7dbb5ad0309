// Stand-in for the platform's generated attribute handlers of a class's own properties: each named property is written to and read from an XML tag.
package wt.ixb.handlers.forattributes;

import java.lang.reflect.Method;

import wt.facade.ixb.IxbElement;
import wt.fc.EnumeratedType;
import wt.fc.EnumeratedTypeUtil;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.AttributeExporterImporterTemplate;
import wt.util.WTException;

/** A subclass names its pairs of XML tag and property; the values go through the property's getter and setter. */
public abstract class ExpImpForPropertiesAttr extends AttributeExporterImporterTemplate {

   /** Pairs { tag, property }. */
   protected abstract String[][] getTagsAndProperties();

   public void exportAttribute(Object obj, IxbElement element, Exporter exporter) throws WTException {
      for (String[] tp : getTagsAndProperties()) {
         Object value = invoke(getter(obj, tp[1]), obj);
         if (value != null)
            element.addValue(tp[0], value instanceof EnumeratedType ? ((EnumeratedType) value).getStringValue() : value.toString());
      }
   }

   public Object importAttribute(Object obj, IxbElement element, Importer importer) throws WTException {
      for (String[] tp : getTagsAndProperties()) {
         String value = element.getValue(tp[0]);
         Method get = getter(obj, tp[1]);
         if (value == null || get == null)
            continue;
         try {
            Method set = obj.getClass().getMethod("set" + cap(tp[1]), get.getReturnType());
            invoke(set, obj, convert(value, get.getReturnType()));
         } catch (NoSuchMethodException e) {
            // a read-only property is not imported
         }
      }
      return obj;
   }

   private static Object convert(String value, Class type) throws WTException {
      try {
         if (type == String.class)
            return value;
         if (type == int.class || type == Integer.class)
            return Integer.valueOf(value);
         if (type == long.class || type == Long.class)
            return Long.valueOf(value);
         if (type == double.class || type == Double.class)
            return Double.valueOf(value);
         if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(value);
         if (EnumeratedType.class.isAssignableFrom(type))
            return EnumeratedTypeUtil.toEnumeratedType(value); // as exported: its getStringValue()
         if (java.sql.Timestamp.class == type)
            return java.sql.Timestamp.valueOf(value);
         // a value class made from its string form by its static factory new<Class>(String)
         return type.getMethod("new" + type.getSimpleName(), String.class).invoke(null, value);
      } catch (NoSuchMethodException e) {
         throw new WTException("Can't import a value of " + type.getName() + ": " + value);
      } catch (Exception e) {
         throw new WTException(e);
      }
   }

   private static Method getter(Object obj, String property) {
      for (String prefix : new String[] { "get", "is" }) {
         try {
            return obj.getClass().getMethod(prefix + cap(property));
         } catch (NoSuchMethodException e) {
         }
      }
      return null;
   }

   private static Object invoke(Method m, Object obj, Object... args) throws WTException {
      if (m == null)
         return null;
      try {
         return m.invoke(obj, args);
      } catch (java.lang.reflect.InvocationTargetException e) {
         throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
      } catch (IllegalAccessException e) {
         throw new WTException(e);
      }
   }

   private static String cap(String s) {
      return Character.toUpperCase(s.charAt(0)) + s.substring(1);
   }
}
