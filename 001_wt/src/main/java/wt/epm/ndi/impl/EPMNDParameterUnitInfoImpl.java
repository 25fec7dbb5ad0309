/*
 * Holds the four unit values of a parameter as given at construction and returns them unchanged.
 * The fields are final and are not checked, so null strings and any double values are kept as
 * given.
 */
package wt.epm.ndi.impl;

import wt.epm.ndi.EPMNDParameterUnitInfo;

/**
 * The unit of a CAD parameter value, copied from the parameter unit info.
 */
public class EPMNDParameterUnitInfoImpl implements EPMNDParameterUnitInfo {

   private final double scaleFactor;
   private final double offset;
   private final String unitSystem;
   private final String notation;

   /**
    * The constructor is package-private, so only code in wt.epm.ndi.impl creates these objects.
    */
   EPMNDParameterUnitInfoImpl(double scaleFactor, double offset, String unitSystem, String notation) {
      this.scaleFactor = scaleFactor;
      this.offset = offset;
      this.unitSystem = unitSystem;
      this.notation = notation;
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
}
