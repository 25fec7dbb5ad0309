// Stand-in for the platform's CAD model item: an iteration of a model item master, contained in a CAD document.
package wt.epm.modelitems;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class ModelItem extends _ModelItem implements wt.iba.value.IBAHolder {
   private static final long serialVersionUID = 1L;
   private ObjectReference masterReference;
   private wt.iba.value.AttributeContainer attributeContainer;
   private String name;

   public String getName() { return name; }

   public wt.iba.value.AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(wt.iba.value.AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   public ModelItemMaster getMaster() { return masterReference == null ? null : (ModelItemMaster) masterReference.getObject(); }

   public ObjectReference getMasterReference() { return masterReference; }

   private boolean workable;

   /** Whether the item may be changed in place: not stored yet, or made workable by ModelItemHelper. */
   public boolean isWorkable() { return workable || !wt.fc.PersistenceHelper.isPersistent(this); }

   void setWorkable(boolean workable) { this.workable = workable; }
}
