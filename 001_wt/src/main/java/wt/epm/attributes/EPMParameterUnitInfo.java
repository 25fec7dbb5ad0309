package wt.epm.attributes;

import wt.fc.WTObject;

/**
 * The unit of a CAD parameter: scale factor and offset to the base unit, unit system, notation and base unit symbol.
 */
public class EPMParameterUnitInfo extends EPMParameterData {

   static final long serialVersionUID = 1;

   private double scaleFactor = 1;
   private double offset;
   private String unitSystem;
   private String notation;
   private String baseUnitSymbol;
   private wt.iba.definition.AttributeDefinitionReference definitionReference;

   /** The float attribute definition the unit applies to. */
   public wt.iba.definition.AttributeDefinitionReference getDefinitionReference() {
      return definitionReference;
   }

   public double getScaleFactor() {
      return scaleFactor;
   }

   public double getOffset() {
      return offset;
   }

   public String getUnitSystem() {
      return unitSystem;
   }

   public String getNotation() {
      return notation;
   }

   public String getBaseUnitSymbol() {
      return baseUnitSymbol;
   }

   /** A unit info of the holder for the float attribute definition. */
   public static EPMParameterUnitInfo newEPMParameterUnitInfo(wt.iba.value.IBAHolderReference holder,
         wt.iba.definition.AttributeDefinitionReference definition) {
      EPMParameterUnitInfo info = new EPMParameterUnitInfo();
      info.theIBAHolderReference = holder;
      info.definitionReference = definition;
      return info;
   }

   public void setScaleFactor(double scaleFactor) throws wt.util.WTPropertyVetoException {
      this.scaleFactor = scaleFactor;
   }

   public void setOffset(double offset) throws wt.util.WTPropertyVetoException {
      this.offset = offset;
   }

   public void setUnitSystem(String unitSystem) throws wt.util.WTPropertyVetoException {
      this.unitSystem = unitSystem;
   }

   public void setNotation(String notation) throws wt.util.WTPropertyVetoException {
      this.notation = notation;
   }

   public void setBaseUnitSymbol(String baseUnitSymbol) throws wt.util.WTPropertyVetoException {
      this.baseUnitSymbol = baseUnitSymbol;
   }
}
