// Stand-in for the platform's configuration specification of parts (which part iteration to use).
package wt.part;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/** A standard and a baseline specification, one of them active. */
public class WTPartConfigSpec extends wt.fc.WTObject implements ConfigSpec {
   private WTPartStandardConfigSpec standard = WTPartStandardConfigSpec.newWTPartStandardConfigSpec();
   private WTPartBaselineConfigSpec baseline;
   private boolean baselineActive;

   public static WTPartConfigSpec newWTPartConfigSpec(WTPartStandardConfigSpec standard) {
      WTPartConfigSpec spec = new WTPartConfigSpec();
      spec.standard = standard;
      return spec;
   }

   public WTPartStandardConfigSpec getStandard() { return standard; }

   public WTPartBaselineConfigSpec getBaseline() { return baseline; }

   /** Makes the baseline specification the active one (null: the standard one). */
   public void setBaseline(WTPartBaselineConfigSpec baseline) {
      this.baseline = baseline;
      baselineActive = baseline != null;
   }

   public boolean isStandardActive() { return !baselineActive; }

   public boolean isBaselineActive() { return baselineActive; }

   private WTPartEffectivityConfigSpec effectivity;

   public WTPartEffectivityConfigSpec getEffectivity() { return effectivity; }

   /** An effectivity specification takes the standard one's place (null: the standard one again). */
   public void setEffectivity(WTPartEffectivityConfigSpec effectivity) { this.effectivity = effectivity; }

   public boolean isEffectivityActive() { return effectivity != null && !baselineActive; }

   public ConfigSpec getActive() { return baselineActive ? baseline : standard; }

   /** A part config spec never selects by sandbox here: it has no sandbox spec. */
   public boolean isSandboxActive() { return false; }

   public wt.sandbox.SandboxConfigSpec getSandbox() { return null; }

   public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException { return getActive().appendSearchCriteria(querySpec); }

   public QueryResult process(QueryResult result) throws WTException { return getActive().process(result); }

   public Object getRelationalConfigSpec() throws WTException { return getActive().getRelationalConfigSpec(); }

   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeObject(standard);
      out.writeObject(baseline);
   }

   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      standard = (WTPartStandardConfigSpec) in.readObject();
      setBaseline((WTPartBaselineConfigSpec) in.readObject());
   }
}
