// Stand-in for the platform's "latest" configuration specification: per master, the latest iteration of its newest version, or the current user's working copy of it.
package wt.vc.config;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

public class LatestConfigSpec implements ConfigSpec {
   /** Only latest iterations qualify. */
   public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
      if (querySpec.getConditionCount() > 0)
         querySpec.appendAnd();
      querySpec.appendWhere(VersionControlHelper.getSearchCondition(querySpec.getClassAt(0), true), new int[] { 0 });
      return querySpec;
   }

   public QueryResult process(QueryResult result) throws WTException {
      Map<Object, Iterated> newest = new LinkedHashMap<>();
      for (Iterator<?> i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         if (it instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) it)) continue;
         Iterated best = newest.get(it.getMasterReference());
         if (best == null || newerVersion(it, best) || !newerVersion(best, it) && newerIteration(it, best))
            newest.put(it.getMasterReference(), it);
      }
      Vector<Object> picked = new Vector<>();
      for (Iterated it : newest.values()) {
         if (it instanceof Workable && WorkInProgressHelper.isCheckedOut((Workable) it, SessionHelper.manager.getPrincipal()))
            it = WorkInProgressHelper.service.workingCopyOf((Workable) it);
         picked.add(it);
      }
      return new QueryResult(new ObjectVector(picked));
   }

   static boolean newerVersion(Iterated a, Iterated b) {
      return a instanceof Versioned && b instanceof Versioned
            && ((Versioned) a).getVersionIdentifier().getSeries().greaterThan(((Versioned) b).getVersionIdentifier().getSeries());
   }

   /** Of one version, the latest iteration when the result holds it, else the later one. */
   static boolean newerIteration(Iterated a, Iterated b) {
      return a.isLatestIteration() != b.isLatestIteration() ? a.isLatestIteration()
            : a.getIterationIdentifier() != null && b.getIterationIdentifier() != null
                  && a.getIterationIdentifier().getSeries().greaterThan(b.getIterationIdentifier().getSeries());
   }

   public Object getRelationalConfigSpec() { return new RelationalConfigSpecBridge(this); }

   public void writeExternal(ObjectOutput out) {
   }

   public void readExternal(ObjectInput in) {
   }
}
