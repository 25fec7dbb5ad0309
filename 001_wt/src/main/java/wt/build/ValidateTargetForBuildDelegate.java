package wt.build;

import wt.util.WTException;

/**
 * Throws when a target may not be built.
 */
public interface ValidateTargetForBuildDelegate {

	void validateTargetForBuild(BuildTarget target) throws WTException;
}
