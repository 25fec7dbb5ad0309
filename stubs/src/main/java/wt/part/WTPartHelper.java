// Stand-in for the platform's part helper and part service.
package wt.part;

import wt.type.TypeDefinitionReference;
import wt.type.TypedUtility;

public class WTPartHelper {
   public static final WTPartHelper service = new WTPartHelper();

   /** The type of the usage links the part may have (the usage link class; no subtypes are defined). */
   public TypeDefinitionReference getValidUsageLinkType(wt.build.BuildTarget part) {
      return getValidUsageLinkType((WTPart) part);
   }

   public TypeDefinitionReference getValidUsageLinkType(WTPart part) {
      return TypedUtility.getTypeDefinitionReference(WTPartUsageLink.class.getName());
   }
}
