package wt.epm.ndi;

/**
 * The unit of a CAD parameter value: scale factor and offset to the base unit, unit system and notation.
 */
public interface EPMNDParameterUnitInfo {

   double getScaleFactor();

   double getOffset();

   String getUnitSystem();

   String getNotation();
}
