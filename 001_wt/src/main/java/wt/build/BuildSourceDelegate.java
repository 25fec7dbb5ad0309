package wt.build;

import java.util.ArrayList;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Decides, for a kind of build source, which sources and rules take part in a build.
 */
public interface BuildSourceDelegate {

	/** The sources that must not be built. */
	WTCollection filterBuildSources(WTCollection buildSources) throws WTException;

	/** The rules (of buildRules) that build from the sources. */
	WTCollection getBuildRuleForSources(WTCollection buildSources, WTCollection buildRules) throws WTException;

	/** The rules to build for the sources; sources without rules and skip messages are added to the last two. */
	WTCollection getRulesToBeBuildForSources(WTCollection alwaysBuild, WTCollection buildIfRequired, boolean ignoreNotRequiredToBeBuilt,
			WTCollection skipped, ArrayList messages) throws WTException;

	WTCollection getRulesToBeBuildToPublishAttributesOnMaster(WTCollection alwaysBuild, WTCollection buildIfRequired,
			boolean ignoreNotRequiredToBeBuilt) throws WTException;
}
