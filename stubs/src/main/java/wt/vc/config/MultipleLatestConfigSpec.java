// Stand-in for the platform's configuration specification selecting the latest iteration of every version.
package wt.vc.config;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;

public class MultipleLatestConfigSpec implements ConfigSpec {
   public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
      if (querySpec.getConditionCount() > 0)
         querySpec.appendAnd();
      querySpec.appendWhere(VersionControlHelper.getSearchCondition(querySpec.getClassAt(0), true), new int[] { 0 });
      return querySpec;
   }

   public QueryResult process(QueryResult result) throws WTException {
      Vector<Object> picked = new Vector<>();
      for (Iterator<?> i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object o = i.next();
         if (o instanceof Iterated && ((Iterated) o).isLatestIteration())
            picked.add(o);
      }
      return new QueryResult(new ObjectVector(picked));
   }

   public Object getRelationalConfigSpec() { return new RelationalConfigSpecBridge(this); }

   public void writeExternal(ObjectOutput out) {
   }

   public void readExternal(ObjectInput in) {
   }
}
