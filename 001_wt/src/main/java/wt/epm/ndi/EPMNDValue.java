package wt.epm.ndi;

import wt.util.WTException;

/**
 * The value of an attribute in neutral data.
 */
public interface EPMNDValue {

   /** The value type: 1 boolean, 2 integer, 3 float, 4 string, 5 timestamp, 6 URL, 7 unit. */
   int getType() throws WTException;

   Object getValue() throws WTException;

   double getDoubleEpsilon() throws WTException;

   String getDescription() throws WTException;

   String getValueUnit() throws WTException;

   EPMNDParameterUnitInfo getValueUnitInfo() throws WTException;
}
