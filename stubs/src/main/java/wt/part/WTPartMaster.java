// Stand-in for the platform's part master: the number and name shared by all versions of a part.
package wt.part;

import wt.enterprise.Master;
import wt.iba.value.AttributeContainer;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;

/**
 * newWTPartMaster fixes the number and name, which have no setters. The default unit starts as
 * QuantityUnit.EA. getIdentity joins number and name with " - ", and a missing value prints as
 * null.
 */
public class WTPartMaster extends Master implements WTContained, wt.build.BuildTargetMaster, wt.iba.value.IBAHolder, wt.ufid.Federatable, wt.aum.AlternateUnitAssignable {
   private String number;
   private String name;
   private WTContainerRef containerReference;
   private AttributeContainer attributeContainer;
   private QuantityUnit defaultUnit = QuantityUnit.EA;
   private wt.ufid.FederatableInfo federatableInfo;

   public static WTPartMaster newWTPartMaster(String number, String name) {
      WTPartMaster m = new WTPartMaster();
      m.number = number;
      m.name = name;
      return m;
   }

   public String getNumber() { return number; }

   public String getName() { return name; }

   public WTContainerRef getContainerReference() { return containerReference; }

   public void setContainerReference(WTContainerRef containerReference) { this.containerReference = containerReference; }

   public AttributeContainer getAttributeContainer() { return attributeContainer; }

   public void setAttributeContainer(AttributeContainer attributeContainer) { this.attributeContainer = attributeContainer; }

   public QuantityUnit getDefaultUnit() { return defaultUnit; }

   public void setDefaultUnit(QuantityUnit defaultUnit) { this.defaultUnit = defaultUnit; }

   public wt.ufid.FederatableInfo getFederatableInfo() { return federatableInfo; }

   public void setFederatableInfo(wt.ufid.FederatableInfo federatableInfo) { this.federatableInfo = federatableInfo; }

   public String getIdentity() { return number + " - " + name; }
}
