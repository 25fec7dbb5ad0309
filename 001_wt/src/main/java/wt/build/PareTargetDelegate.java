package wt.build;

import wt.fc.QueryResult;
import wt.util.WTException;

/**
 * Decides whether a target stays among the targets to build.
 */
public interface PareTargetDelegate {

	boolean keepTarget(BuildTarget target, QueryResult buildTargets) throws WTException;
}
