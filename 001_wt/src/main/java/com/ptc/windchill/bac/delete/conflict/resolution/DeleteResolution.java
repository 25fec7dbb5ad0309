// Stand-in for the platform's resolutions of BAC delete conflicts; kept in 001_wt, not stubs, because it extends the project's wt.conflict.ResolutionType. Values listed in DeleteResolutionRB.
package com.ptc.windchill.bac.delete.conflict.resolution;

import java.util.Locale;

import wt.conflict.ResolutionType;
import wt.fc.EnumeratedType;

public class DeleteResolution extends ResolutionType {
   private static final long serialVersionUID = 1L;
   private static final String CLASS_RESOURCE = "com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolutionRB";
   private static volatile EnumeratedType[] valueSet;

   public static final DeleteResolution RETRY = toDeleteResolution("RETRY");
   public static final DeleteResolution SKIP = toDeleteResolution("SKIP");
   public static final DeleteResolution FORCE = toDeleteResolution("FORCE");
   public static final DeleteResolution OVERWRITE = toDeleteResolution("OVERWRITE");

   public static DeleteResolution newDeleteResolution(int friendship) throws IllegalAccessException {
      validateFriendship(friendship);
      return new DeleteResolution();
   }

   public static DeleteResolution toDeleteResolution(String value) {
      return (DeleteResolution) toEnumeratedType(value, set());
   }

   private static EnumeratedType[] set() {
      if (valueSet == null) {
         synchronized (DeleteResolution.class) {
            if (valueSet == null) {
               valueSet = localeSet(null);
            }
         }
      }
      return valueSet;
   }

   private static EnumeratedType[] localeSet(Locale locale) {
      try {
         return instantiateSet(DeleteResolution.class.getMethod("newDeleteResolution", Integer.TYPE), CLASS_RESOURCE, locale);
      } catch (Throwable t) {
         throw new ExceptionInInitializerError(t);
      }
   }

   protected EnumeratedType[] valueSet() {
      return set();
   }

   public EnumeratedType[] getValueSet() {
      return set().clone();
   }

   protected EnumeratedType[] getLocaleSet(Locale locale) {
      return localeSet(locale);
   }
}
