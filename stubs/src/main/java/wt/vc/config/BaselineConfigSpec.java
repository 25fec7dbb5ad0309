// Stand-in for the platform's configuration specification selecting the iterations that are members of a baseline.
package wt.vc.config;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Vector;

import wt.fc.ObjectReference;
import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.baseline.Baseline;
import wt.vc.baseline.BaselineMember;

public class BaselineConfigSpec implements ConfigSpec {
   private ObjectReference baselineReference;

   public static BaselineConfigSpec newBaselineConfigSpec(Baseline baseline) throws WTException {
      BaselineConfigSpec spec = new BaselineConfigSpec();
      spec.baselineReference = ObjectReference.newObjectReference(baseline);
      return spec;
   }

   public Baseline getBaseline() { return baselineReference == null ? null : (Baseline) baselineReference.getObject(); }

   /** The reference to the baseline (query path "baselineRef.key.id"). */
   public ObjectReference getBaselineRef() { return baselineReference; }

   /**
    * Adds no condition in this stub and returns the query unchanged, unlike the platform's spec,
    * which narrows the query to the baseline's members; here only process does that filtering.
    */
   public QuerySpec appendSearchCriteria(QuerySpec querySpec) { return querySpec; }

   /** The iterations of the result that are members of the baseline. */
   public QueryResult process(QueryResult result) throws WTException {
      Vector<Object> members = new Vector<>();
      for (QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(BaselineMember.class)); qr.hasMoreElements();) {
         BaselineMember m = (BaselineMember) qr.nextElement();
         if (PersistenceHelper.isEquivalent(m.getBaseline(), getBaseline())) members.add(m.getBaselineable());
      }
      Vector<Object> picked = new Vector<>();
      for (Iterator<?> i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
         Object o = i.next();
         if (members.contains(o)) picked.add(o);
      }
      return new QueryResult(new ObjectVector(picked));
   }

   public Object getRelationalConfigSpec() { return null; }

   public void writeExternal(ObjectOutput out) throws IOException { out.writeObject(baselineReference); }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { baselineReference = (ObjectReference) in.readObject(); }
}
