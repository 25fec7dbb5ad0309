// Stand-in for the platform's build delegate role that decides whether a target stays among the targets to build (kept here, beside BuildTarget, because the platform's part delegate implements it).
package wt.build;

import wt.fc.QueryResult;
import wt.util.WTException;

public interface PareTargetDelegate {
   boolean keepTarget(BuildTarget target, QueryResult buildTargets) throws WTException;
}
