// Stand-in for the platform's factory of attribute definition objects.
package wt.iba.definition.service;

import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.util.WTException;

public class IBADefinitionObjectsFactory {
   /** A reference to the stored definition the view shows. */
   public static AttributeDefinitionReference newAttributeDefinitionReference(AttributeDefDefaultView view) throws WTException {
      AttributeDefinitionReference ref = new AttributeDefinitionReference();
      ref.setKey(view.getObjectID());
      return ref;
   }
}
