package wt.epm.attributes;

import wt.fc.WTObject;
import wt.iba.definition.AttributeDefinitionReference;
import wt.iba.value.IBAHolderReference;
import wt.util.WTException;

/**
 * Maps, for one attribute holder (a CAD document or link), an attribute definition to the name of
 * the CAD parameter it is read from.
 */
public class EPMParameterMap extends EPMParameterData {

	private static final long serialVersionUID = 1L;

	private AttributeDefinitionReference definitionReference;

	private String parameterName;

	public static EPMParameterMap newEPMParameterMap(IBAHolderReference holder, AttributeDefinitionReference definition, String parameterName)
			throws WTException {
		EPMParameterMap map = new EPMParameterMap();
		map.theIBAHolderReference = holder;
		map.definitionReference = definition;
		map.parameterName = parameterName;
		return map;
	}

	public AttributeDefinitionReference getDefinitionReference() {
		return definitionReference;
	}

	public String getParameterName() {
		return parameterName;
	}
}
