// Stand-in for the platform's kinds of BAC delete conflicts; an enumerated conflict type whose values are listed in DeleteConflictTypeRB.
package com.ptc.windchill.bac.delete.conflict.type;

import wt.conflict.ConflictType;

public class DeleteConflictType extends ConflictType {
   private static final long serialVersionUID = 1L;

   public static final DeleteConflictType UNABLE_TO_DELETE = toDeleteConflictType("UNABLE_TO_DELETE");

   protected DeleteConflictType() {
   }

   public static DeleteConflictType toDeleteConflictType(String value) {
      return (DeleteConflictType) toEnumeratedType(value, valueSetOf(DeleteConflictType.class, null));
   }

   /** The display text in that locale. */
   public String getShortDescription(java.util.Locale locale) {
      return getDisplay(locale);
   }
}
