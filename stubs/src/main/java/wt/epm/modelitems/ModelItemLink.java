// Stand-in for the platform's usage link from a model item (parent, role A) to the master of a model item it uses (childMaster, role B).
package wt.epm.modelitems;

import wt.fc.ObjectToObjectLink;
import wt.part.Quantity;

public class ModelItemLink extends ObjectToObjectLink implements wt.iba.value.IBAHolder {
   private static final long serialVersionUID = 1L;
   public static final String PARENT_ROLE = "parent";
   public static final String CHILD_MASTER_ROLE = "childMaster";
   private String uniqueId;
   private String itemName;
   private Integer itemNumber;
   private wt.iba.value.AttributeContainer attributeContainer;

   public Integer getItemNumber() { return itemNumber; }

   public wt.iba.value.AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(wt.iba.value.AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   private String referenceDesignator;
   private Quantity quantity = Quantity.newQuantity();
   private Orientation orientation;

   /** The placement of the child item in the parent, or null when the link carries none. */
   public Orientation getOrientation() { return orientation; }

   public ModelItem getParent() { return (ModelItem) getRoleAObject(); }

   public ModelItemMaster getChildMaster() { return (ModelItemMaster) getRoleBObject(); }

   public String getUniqueId() { return uniqueId; }

   public String getItemName() { return itemName; }

   public String getReferenceDesignator() { return referenceDesignator; }

   public Quantity getQuantity() { return quantity; }
}
