package wt.epm.attributes;

import wt.fc.WTObject;

/**
 * The unit of a CAD parameter: scale factor and offset to the base unit, unit system, notation and base unit symbol.
 */
public class EPMParameterUnitInfo extends WTObject {

   static final long serialVersionUID = 1;

   private double scaleFactor = 1;
   private double offset;
   private String unitSystem;
   private String notation;
   private String baseUnitSymbol;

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
}
