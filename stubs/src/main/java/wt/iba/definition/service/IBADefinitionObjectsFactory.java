// Stand-in for the platform's factory of attribute definition objects.
package wt.iba.definition.service;

import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.util.WTException;

public class IBADefinitionObjectsFactory {
   /** The view of the stored definition: the view class of its kind (FloatDefinition: FloatDefView), its name, hierarchy id and object id; null for null. */
   public static AttributeDefDefaultView newAttributeDefDefaultView(wt.iba.definition.AbstractAttributeDefinition definition) throws WTException {
      if (definition == null) {
         return null;
      }
      String kind = definition.getClass().getSimpleName().replace("Definition", "DefView");
      try {
         AttributeDefDefaultView view = (AttributeDefDefaultView) Class.forName("wt.iba.definition.litedefinition." + kind).getConstructor().newInstance();
         String hid = definition.getHierarchyID();
         view.setName(hid == null ? null : hid.substring(hid.lastIndexOf('|') + 1));
         view.setHierarchyID(hid);
         view.setObjectID(wt.fc.PersistenceHelper.getObjectIdentifier(definition));
         return view;
      } catch (ReflectiveOperationException | wt.util.WTPropertyVetoException e) {
         throw new WTException(e);
      }
   }

   /** A reference to the stored definition the view shows. */
   public static AttributeDefinitionReference newAttributeDefinitionReference(AttributeDefDefaultView view) throws WTException {
      AttributeDefinitionReference ref = new AttributeDefinitionReference();
      ref.setKey(view.getObjectID());
      return ref;
   }
}
