package wt.epm.attributes;

import wt.epm.ndi.EPMNDAttribute;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.iba.value.IBAHolder;
import wt.iba.value.litevalue.AbstractValueView;
import wt.util.WTException;

/**
 * Converts the attributes a CAD application uploads into attribute values of the holder.
 */
public interface EPMAttributeDelegate {

	/** The value of the definition's kind for the uploaded attribute; null when it cannot be mapped. */
	AbstractValueView convertToIBAValue(IBAHolder holder, EPMNDAttribute attribute, AttributeDefDefaultView definition)
			throws WTException;

	/**
	 * Whether the application may set the attribute (attribute null: one the upload does not carry);
	 * checkedOut tells an attribute that is kept when the upload omits it.
	 */
	boolean checkAccess(IBAHolder holder, EPMNDAttribute attribute, boolean checkedOut) throws WTException;
}
