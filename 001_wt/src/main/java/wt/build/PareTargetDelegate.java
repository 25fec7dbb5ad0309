package wt.build;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

/**
 * Decides whether a target stays among the targets to build.
 */
public interface PareTargetDelegate {

	boolean keepTarget(BuildTarget target, WTCollection buildTargets) throws WTException;
}
