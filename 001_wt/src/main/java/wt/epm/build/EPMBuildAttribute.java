package wt.epm.build;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.iba.definition.AttributeDefinitionReference;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An attribute (by definition) that a build rule publishes; publishedOn says where (the slot of
 * EPMBuildRule.getAttributes: 1 the part, 2 the usage link, 3 the occurrence, 4 the master).
 */
public class EPMBuildAttribute extends WTObject {

	private static final long serialVersionUID = 1L;

	private ObjectReference ruleReference;

	private AttributeDefinitionReference definition;

	private int publishedOn;

	public static EPMBuildAttribute newEPMBuildAttribute(EPMBuildRule rule, AttributeDefinitionReference definition, int publishedOn)
			throws WTPropertyVetoException, WTException {
		EPMBuildAttribute attribute = new EPMBuildAttribute();
		attribute.ruleReference = ObjectReference.newObjectReference(rule);
		attribute.definition = definition;
		attribute.publishedOn = publishedOn;
		return attribute;
	}

	public EPMBuildRule getRule() {
		return ruleReference == null ? null : (EPMBuildRule) ruleReference.getObject();
	}

	public ObjectReference getRuleReference() {
		return ruleReference;
	}

	public AttributeDefinitionReference getDefinition() {
		return definition;
	}

	public int getPublishedOn() {
		return publishedOn;
	}
}
