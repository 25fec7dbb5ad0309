// Stand-in for the platform's reference to an attribute definition.
package wt.iba.definition;

import wt.fc.ObjectReference;

public class AttributeDefinitionReference extends ObjectReference {
   private static final long serialVersionUID = 1L;

   /** The hierarchy id of the referenced definition. */
   public String getHierarchyID() {
      Object definition = getObject();
      return definition instanceof AbstractAttributeDefinition ? ((AbstractAttributeDefinition) definition).getHierarchyID() : null;
   }
}
