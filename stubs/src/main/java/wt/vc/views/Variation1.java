// Stand-in for the platform's variation 1 of a view-managed version; its values come from the bundle wt.vc.views.Variation1RB.
package wt.vc.views;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Variation1 extends EnumeratedType {
   private static final String RESOURCE = "wt.vc.views.Variation1RB";
   private static volatile Variation1[] valueSet;

   static Variation1 newVariation1(int check) throws IllegalAccessException {
      validateFriendship(check);
      return new Variation1();
   }

   private static Variation1[] initializeLocaleSet(Locale locale) {
      try {
         Method factory = Variation1.class.getDeclaredMethod("newVariation1", int.class);
         return (Variation1[]) instantiateSet(factory, RESOURCE, locale);
      } catch (java.util.MissingResourceException e) {
         return new Variation1[0];
      } catch (Throwable t) {
         throw new IllegalStateException(t);
      }
   }

   public static Variation1 toVariation1(String value) throws WTInvalidParameterException {
      return (Variation1) toEnumeratedType(value, getVariation1Set());
   }

   public static Variation1[] getVariation1Set() {
      if (valueSet == null) valueSet = initializeLocaleSet(null);
      return valueSet;
   }

   protected EnumeratedType[] valueSet() { return getVariation1Set(); }

   public EnumeratedType[] getValueSet() { return getVariation1Set(); }

   protected EnumeratedType[] getLocaleSet(Locale locale) { return initializeLocaleSet(locale); }
}
