// Stand-in for the platform's kinds of BAC delete conflicts; an enumerated conflict type whose values are listed in DeleteConflictTypeRB.
package com.ptc.windchill.bac.delete.conflict.type;

import java.util.Locale;

import wt.conflict.ConflictType;
import wt.fc.EnumeratedType;

public class DeleteConflictType extends ConflictType {
   private static final long serialVersionUID = 1L;
   private static final String CLASS_RESOURCE = "com.ptc.windchill.bac.delete.conflict.type.DeleteConflictTypeRB";
   private static volatile EnumeratedType[] valueSet;

   public static final DeleteConflictType UNABLE_TO_DELETE = toDeleteConflictType("UNABLE_TO_DELETE");

   protected DeleteConflictType() {
   }

   public static DeleteConflictType newDeleteConflictType(int friendship) throws IllegalAccessException {
      validateFriendship(friendship);
      return new DeleteConflictType();
   }

   public static DeleteConflictType toDeleteConflictType(String value) {
      return (DeleteConflictType) toEnumeratedType(value, set());
   }

   private static EnumeratedType[] set() {
      if (valueSet == null) {
         synchronized (DeleteConflictType.class) {
            if (valueSet == null) {
               valueSet = localeSet(null);
            }
         }
      }
      return valueSet;
   }

   private static EnumeratedType[] localeSet(Locale locale) {
      try {
         return instantiateSet(DeleteConflictType.class.getMethod("newDeleteConflictType", Integer.TYPE), CLASS_RESOURCE, locale);
      } catch (Throwable t) {
         throw new ExceptionInInitializerError(t);
      }
   }

   /** The display text in that locale. */
   public String getShortDescription(Locale locale) {
      return getDisplay(locale);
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
