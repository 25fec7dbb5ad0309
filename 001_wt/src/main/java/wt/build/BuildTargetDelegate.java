package wt.build;

import java.util.List;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Decides, for a kind of build target, which targets and rules take part in a build.
 */
public interface BuildTargetDelegate {

	/** The targets that must not be built. */
	WTCollection filterBuildTargets(WTCollection buildTargets) throws WTException;

	/** The rules to keep among the targets' rules, given the sources being built. */
	WTCollection filterBuildRules(WTCollection buildRules, WTCollection sources) throws WTException;

	/** The rules to build for the targets; extra targets and ignore messages are added to the last two. */
	WTCollection getRulesToBeBuildForTargets(WTCollection alwaysBuild, WTCollection buildIfRequired, boolean ignoreNotRequiredToBeBuilt,
			WTCollection extraTargets, List messages) throws WTException;
}
