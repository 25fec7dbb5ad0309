// Stand-in for the platform's variation 2 of a view-managed version; its values come from the bundle wt.vc.views.Variation2RB.
package wt.vc.views;

import java.lang.reflect.Method;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.util.WTInvalidParameterException;

public class Variation2 extends EnumeratedType {
   private static final String RESOURCE = "wt.vc.views.Variation2RB";
   private static volatile Variation2[] valueSet;

   static Variation2 newVariation2(int check) throws IllegalAccessException {
      validateFriendship(check);
      return new Variation2();
   }

   private static Variation2[] initializeLocaleSet(Locale locale) {
      try {
         Method factory = Variation2.class.getDeclaredMethod("newVariation2", int.class);
         return (Variation2[]) instantiateSet(factory, RESOURCE, locale);
      } catch (java.util.MissingResourceException e) {
         return new Variation2[0];
      } catch (Throwable t) {
         throw new IllegalStateException(t);
      }
   }

   public static Variation2 toVariation2(String value) throws WTInvalidParameterException {
      return (Variation2) toEnumeratedType(value, getVariation2Set());
   }

   public static Variation2[] getVariation2Set() {
      if (valueSet == null) valueSet = initializeLocaleSet(null);
      return valueSet;
   }

   protected EnumeratedType[] valueSet() { return getVariation2Set(); }

   public EnumeratedType[] getValueSet() { return getVariation2Set(); }

   protected EnumeratedType[] getLocaleSet(Locale locale) { return initializeLocaleSet(locale); }
}
