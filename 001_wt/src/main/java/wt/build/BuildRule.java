package wt.build;

import wt.fc.BinaryLink;
import wt.util.WTPropertyVetoException;

/**
 * A link saying that a build target is built from a build source. Role A is the source ("buildSource"),
 * role B the target ("buildTarget").
 */
public interface BuildRule extends BinaryLink {

	String BUILD_SOURCE_ROLE = "buildSource";

	String BUILD_TARGET_ROLE = "buildTarget";

	BuildSource getBuildSource();

	BuildTarget getBuildTarget();

	void setBuildTarget(BuildTarget buildTarget) throws WTPropertyVetoException;
}
