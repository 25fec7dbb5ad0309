// Stand-in for the platform's holder of the user attributes of a uses occurrence (its occurrence data).
package wt.occurrence;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class UsesOccurrenceUserIBAs extends WTObject {
   private static final long serialVersionUID = 1L;
   private ObjectReference occurrenceReference;
   private wt.iba.value.AttributeContainer attributeContainer;

   public static UsesOccurrenceUserIBAs newUsesOccurrenceUserIBAs(UsesOccurrence occurrence) throws wt.util.WTException {
      UsesOccurrenceUserIBAs ibas = new UsesOccurrenceUserIBAs();
      ibas.occurrenceReference = ObjectReference.newObjectReference(occurrence);
      return ibas;
   }

   public wt.iba.value.AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(wt.iba.value.AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   public ObjectReference getOccurrenceReference() { return occurrenceReference; }

   public void setOccurrenceReference(ObjectReference occurrenceReference) { this.occurrenceReference = occurrenceReference; }
}
