// Stand-in for the platform's kinds of import conflicts; an enumerated conflict type whose values are listed in IXBConflictTypeRB.
package wt.ixb.conflictFramework.conflictResolution;

import java.util.Locale;

import wt.conflict.ConflictType;
import wt.fc.EnumeratedType;

public class IXBConflictType extends ConflictType {
   private static final long serialVersionUID = 1L;
   private static final String CLASS_RESOURCE = "wt.ixb.conflictFramework.conflictResolution.IXBConflictTypeRB";
   private static volatile EnumeratedType[] valueSet;

   public static final IXBConflictType DEFAULT_IXB_CONFLICT = toIXBConflictType("DEFAULT_IXB_CONFLICT");
   public static final IXBConflictType EXISTING_OBJECT_CONFLICT = toIXBConflictType("EXISTING_OBJECT_CONFLICT");
   public static final IXBConflictType OBJECT_ON_TARGET_HAS_BEEN_UPDATED = toIXBConflictType("OBJECT_ON_TARGET_HAS_BEEN_UPDATED");
   public static final IXBConflictType TYPE_DOES_NOT_EXIST = toIXBConflictType("TYPE_DOES_NOT_EXIST");
   public static final IXBConflictType TYPE_DEFINITION_NOT_EXIST = toIXBConflictType("TYPE_DEFINITION_NOT_EXIST");
   public static final IXBConflictType PRINCIPAL_REF_PARTICIPANT_NOT_FOUND = toIXBConflictType("PRINCIPAL_REF_PARTICIPANT_NOT_FOUND");
   public static final IXBConflictType NO_READ_ACCESS_TO_CONTAINER = toIXBConflictType("NO_READ_ACCESS_TO_CONTAINER");
   public static final IXBConflictType LC_STATE_NOT_FOUND = toIXBConflictType("LC_STATE_NOT_FOUND");
   public static final IXBConflictType FLEXIBLE_CHANGE_OBJECT_CONFLICT = toIXBConflictType("FLEXIBLE_CHANGE_OBJECT_CONFLICT");
   public static final IXBConflictType DOMAIN_NOT_FOUND = toIXBConflictType("DOMAIN_NOT_FOUND");
   public static final IXBConflictType DOMAIN_DOES_NOT_EXIST = toIXBConflictType("DOMAIN_DOES_NOT_EXIST");
   public static final IXBConflictType CONTAINER_DOES_NOT_EXIST = toIXBConflictType("CONTAINER_DOES_NOT_EXIST");
   public static final IXBConflictType ACCESS_CONTROL_RULE_ALREADY_EXISTS = toIXBConflictType("ACCESS_CONTROL_RULE_ALREADY_EXISTS");

   protected IXBConflictType() {
   }

   public static IXBConflictType newIXBConflictType(int friendship) throws IllegalAccessException {
      validateFriendship(friendship);
      return new IXBConflictType();
   }

   public static IXBConflictType toIXBConflictType(String value) {
      return (IXBConflictType) toEnumeratedType(value, set());
   }

   private static EnumeratedType[] set() {
      if (valueSet == null) {
         synchronized (IXBConflictType.class) {
            if (valueSet == null) {
               valueSet = localeSet(null);
            }
         }
      }
      return valueSet;
   }

   private static EnumeratedType[] localeSet(Locale locale) {
      try {
         return instantiateSet(IXBConflictType.class.getMethod("newIXBConflictType", Integer.TYPE), CLASS_RESOURCE, locale);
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
