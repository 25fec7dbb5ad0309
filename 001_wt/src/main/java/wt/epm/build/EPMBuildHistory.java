package wt.epm.build;

import wt.build.BuildHistory;
import wt.build.BuildSource;
import wt.build.BuildTarget;
import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Records that a part iteration (built, role B) was built from a CAD document iteration (builtBy,
 * role A) by the rule with buildRuleID. status 0 means up to date; any other value asks for a
 * rebuild.
 */
public class EPMBuildHistory extends ObjectToObjectLink implements BuildHistory {

	private static final long serialVersionUID = 1L;

	public static final String BUILT_BY_ROLE = "builtBy";

	public static final String BUILT_ROLE = "built";

	private int buildType;

	private long buildRuleID;

	private int status;

	public static EPMBuildHistory newEPMBuildHistory(BuildTarget built, BuildSource builtBy, EPMBuildRule rule) throws WTException {
		EPMBuildHistory history = new EPMBuildHistory();
		history.initialize(builtBy, built);
		history.buildType = rule.getBuildType();
		history.buildRuleID = rule.getUniqueID();
		return history;
	}

	public BuildTarget getBuilt() {
		return (BuildTarget) getRoleBObject();
	}

	public BuildSource getBuiltBy() {
		return (BuildSource) getRoleAObject();
	}

	public int getBuildType() {
		return buildType;
	}

	public long getBuildRuleID() {
		return buildRuleID;
	}

	public void setBuildRuleID(long buildRuleID) {
		this.buildRuleID = buildRuleID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) throws WTPropertyVetoException {
		this.status = status;
	}

	public boolean isBuildStructureRole() {
		return (buildType & 1) != 0;
	}
}
