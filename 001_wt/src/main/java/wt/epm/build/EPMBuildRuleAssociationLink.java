package wt.epm.build;

import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;

/**
 * Keeps the association of a CAD document (buildSource, role A) with a part (buildTarget, role B)
 * once the build rule between them is gone.
 */
public class EPMBuildRuleAssociationLink extends ObjectToObjectLink {

	private static final long serialVersionUID = 1L;

	public static final String BUILD_SOURCE_ROLE = "buildSource";

	public static final String BUILD_TARGET_ROLE = "buildTarget";

	private int buildType;

	private long buildRuleID;

	public BuildTarget getBuildTarget() {
		return (BuildTarget) getRoleBObject();
	}

	public static EPMBuildRuleAssociationLink newEPMBuildRuleAssociationLink(BuildSource source, BuildTarget target) throws WTException {
		EPMBuildRuleAssociationLink link = new EPMBuildRuleAssociationLink();
		link.initialize(source, target);
		return link;
	}

	/** The association kept for the rule, with the rule's build type and unique id. */
	public static EPMBuildRuleAssociationLink newEPMBuildRuleAssociationLink(BuildSource source, BuildTarget target, EPMBuildRule rule) throws WTException {
		EPMBuildRuleAssociationLink link = newEPMBuildRuleAssociationLink(source, target);
		link.buildType = rule.getBuildType();
		link.buildRuleID = rule.getUniqueID();
		return link;
	}

	public int getBuildType() {
		return buildType;
	}

	public long getBuildRuleID() {
		return buildRuleID;
	}
}
