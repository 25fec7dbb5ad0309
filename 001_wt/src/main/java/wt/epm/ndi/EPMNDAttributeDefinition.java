package wt.epm.ndi;

import java.util.Collection;
import wt.util.WTException;

/**
 * The definition of an attribute in neutral data.
 */
public interface EPMNDAttributeDefinition {

   String getDefName() throws WTException;

   String getParamName() throws WTException;

   int getValueType() throws WTException;

   String getBaseUnit() throws WTException;

   Collection getAccessList() throws WTException;
}
