// Stand-in for the platform's usage link from a part iteration (role A, usedBy) to the master of a part it uses (role B, uses).
package wt.part;

import wt.util.WTException;
import wt.vc.struct.IteratedUsageLink;

/**
 * initialize joins a using part iteration to a used master, and getUsedBy, getUses and
 * getPersistable read those roles back. The quantity starts at 1.0 ea. The setters store values as
 * given and never throw their declared veto exception. getCadSynchronized stays false, because
 * nothing here sets it.
 */
@com.ptc.windchill.annotations.metadata.GenAsBinaryLink(roleA = @com.ptc.windchill.annotations.metadata.GeneratedRole(name = "usedBy", type = WTPart.class),
      roleB = @com.ptc.windchill.annotations.metadata.GeneratedRole(name = "thePersistable", type = WTPartMaster.class))
public class WTPartUsageLink extends IteratedUsageLink implements wt.build.BuildableLink, wt.occurrence.OccurrenceableLink, wt.option.ChoiceMappable, wt.type.Typed, wt.iba.value.IBAHolder {
   /** Role A: the part iteration using the master. */
   public static final String USED_BY_ROLE = "usedBy";
   /** Role B: the master used, which build code reaches as the buildable link's persistable. */
   public static final String THE_PERSISTABLE_ROLE = "thePersistable";
   private wt.build.BuildReference sourceIdentification;
   private Quantity quantity = Quantity.newQuantity();

   private String findNumber;
   private LineNumber lineNumber;
   private wt.iba.value.AttributeContainer attributeContainer;
   private boolean cadSynchronized;

   public boolean getCadSynchronized() { return cadSynchronized; }

   public Quantity getQuantity() { return quantity; }

   public String getFindNumber() { return findNumber; }

   public void setFindNumber(String findNumber) throws wt.util.WTPropertyVetoException { this.findNumber = findNumber; }

   public LineNumber getLineNumber() { return lineNumber; }

   public void setLineNumber(LineNumber lineNumber) throws wt.util.WTPropertyVetoException { this.lineNumber = lineNumber; }

   public wt.iba.value.AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(wt.iba.value.AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   private wt.type.TypeDefinitionReference typeDefinitionReference;

   public wt.type.TypeDefinitionReference getTypeDefinitionReference() { return typeDefinitionReference; }

   public void setTypeDefinitionReference(wt.type.TypeDefinitionReference typeDefinitionReference) { this.typeDefinitionReference = typeDefinitionReference; }

   public wt.fc.Persistable getPersistable() { return getRoleBObject(); }

   public wt.build.BuildReference getSourceIdentification() { return sourceIdentification; }

   public void setSourceIdentification(wt.build.BuildReference sourceIdentification) { this.sourceIdentification = sourceIdentification; }

   public static WTPartUsageLink newWTPartUsageLink(WTPart usedBy, WTPartMaster uses) throws WTException {
      WTPartUsageLink link = new WTPartUsageLink();
      link.initialize(usedBy, uses);
      return link;
   }

   public WTPart getUsedBy() { return (WTPart) getRoleAObject(); }

   public WTPartMaster getUses() { return (WTPartMaster) getRoleBObject(); }
}
