// Stand-in for the platform's resolutions of BAC delete conflicts; kept in 001_wt, not stubs, because it extends the project's wt.conflict.ResolutionType. Values listed in DeleteResolutionRB.
package com.ptc.windchill.bac.delete.conflict.resolution;

import java.util.Locale;

import wt.conflict.ResolutionType;
import wt.fc.EnumeratedType;

public class DeleteResolution extends ResolutionType {
   private static final long serialVersionUID = 1L;

   public static final DeleteResolution RETRY = toDeleteResolution("RETRY");
   public static final DeleteResolution SKIP = toDeleteResolution("SKIP");
   public static final DeleteResolution FORCE = toDeleteResolution("FORCE");
   public static final DeleteResolution OVERWRITE = toDeleteResolution("OVERWRITE");

   public static DeleteResolution toDeleteResolution(String value) {
      return (DeleteResolution) toEnumeratedType(value, valueSetOf(DeleteResolution.class, null));
   }

   /** Its own values, not those of the enumerated type it extends. */
   protected EnumeratedType[] valueSet() {
      return valueSetOf(DeleteResolution.class, null);
   }

   public EnumeratedType[] getValueSet() {
      return valueSet().clone();
   }

   protected EnumeratedType[] getLocaleSet(Locale locale) {
      return valueSetOf(DeleteResolution.class, locale);
   }
}
