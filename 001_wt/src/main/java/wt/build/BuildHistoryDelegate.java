package wt.build;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTSet;
import wt.util.WTException;

/**
 * Records build histories for a kind of build rule.
 */
public interface BuildHistoryDelegate {

	/** New (unsaved) histories for the built rules. */
	WTCollection getBuildHistory(WTCollection buildRules) throws WTException;

	/** Throws when a history's source may not change. */
	void validateBuildSourceForBuildHistory(WTSet buildHistories) throws WTException;
}
