package wt.build;

import wt.util.WTException;

/**
 * Says whether a source must be built in its own container.
 */
public interface SourceRequiresLocalBuildDelegate {

	boolean localBuildRequired(BuildSource source) throws WTException;
}
