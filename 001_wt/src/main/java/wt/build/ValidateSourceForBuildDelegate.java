package wt.build;

import wt.util.WTException;

/**
 * Throws when a source may not be built.
 */
public interface ValidateSourceForBuildDelegate {

	void validateSourceForBuild(BuildSource source) throws WTException;
}
