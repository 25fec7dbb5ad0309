package wt.epm.build;

import wt.fc.ObjectToObjectLink;

/**
 * Links a published build attribute (buildAttributes, role A) to the build rule publishing it
 * (rule, role B).
 */
public class RuleBuildAttributes extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String BUILD_ATTRIBUTES_ROLE = "buildAttributes";

	public static final String RULE_ROLE = "rule";

	public EPMBuildAttribute getBuildAttributes() {
		return (EPMBuildAttribute) getRoleAObject();
	}
}
