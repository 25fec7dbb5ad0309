// Stand-in for the platform's pare delegate of parts: a part is built only into a branch that is not checked out.
package wt.part.build;

import wt.build.BuildTarget;
import wt.build.PareTargetDelegate;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.method.MethodContext;

public class PartPareTargetDelegate implements PareTargetDelegate {
   /** Keeps the part unless the build service found an iteration of its branch checked out (MethodContext "StandardBuildService.IterationOnBranchCheckedOut"). */
   public boolean keepTarget(BuildTarget target, QueryResult buildTargets) {
      WTCollection checkedOut = (WTCollection) MethodContext.getContext().get("StandardBuildService.IterationOnBranchCheckedOut");
      return checkedOut == null || !checkedOut.contains(target);
   }
}
