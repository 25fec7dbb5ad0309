// Stand-in for the platform's kinds of import conflicts; an enumerated conflict type whose values are listed in IXBConflictTypeRB.
package wt.ixb.conflictFramework.conflictResolution;

import wt.conflict.ConflictType;

public class IXBConflictType extends ConflictType {
   private static final long serialVersionUID = 1L;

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

   public static IXBConflictType toIXBConflictType(String value) {
      return (IXBConflictType) toEnumeratedType(value, valueSetOf(IXBConflictType.class, null));
   }

}
