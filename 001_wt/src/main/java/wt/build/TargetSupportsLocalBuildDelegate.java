package wt.build;

import wt.util.WTException;

/**
 * Throws when a target cannot be built from a source that requires a local build.
 */
public interface TargetSupportsLocalBuildDelegate {

	void validateTargetForLocalBuild(BuildTarget target) throws WTException;
}
