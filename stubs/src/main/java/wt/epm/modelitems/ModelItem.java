// Stand-in for the platform's CAD model item: an iteration of a model item master, contained in a CAD document.
package wt.epm.modelitems;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class ModelItem extends _ModelItem {
   private static final long serialVersionUID = 1L;
   private ObjectReference masterReference;
   private wt.iba.value.AttributeContainer attributeContainer;

   public wt.iba.value.AttributeContainer getAttributeContainer() { return attributeContainer; }

   public ModelItemMaster getMaster() { return masterReference == null ? null : (ModelItemMaster) masterReference.getObject(); }

   public ObjectReference getMasterReference() { return masterReference; }
}
