package wt.epm.ndi;

import wt.util.WTException;

/**
 * An attribute (definition and value) of a downloaded object in neutral data.
 */
public interface EPMNDAttribute {

   EPMNDValue getAttributeValue() throws WTException;

   EPMNDAttributeDefinition getDefinition() throws WTException;
}
