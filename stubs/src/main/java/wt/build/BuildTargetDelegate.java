// Stand-in for the platform's build delegate role that decides which targets of a kind and which of their rules take part in a build (kept here, beside BuildTarget, because the platform's part delegate implements it).
package wt.build;

import java.util.List;

import wt.fc.collections.WTCollection;
import wt.util.WTException;

public interface BuildTargetDelegate {
   /** The targets that must not be built. */
   WTCollection filterBuildTargets(WTCollection buildTargets) throws WTException;

   /** The rules to keep among the targets' rules, given the sources being built. */
   WTCollection filterBuildRules(WTCollection buildRules, WTCollection sources) throws WTException;

   /** The rules to build for the targets; extra targets and ignore messages are added to the last two. */
   WTCollection getRulesToBeBuildForTargets(WTCollection alwaysBuild, WTCollection buildIfRequired, boolean ignoreNotRequiredToBeBuilt,
         WTCollection extraTargets, List messages) throws WTException;
}
