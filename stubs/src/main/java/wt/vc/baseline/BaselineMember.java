// Stand-in for the platform's link from a baseline (role A) to an iteration in it (role B).
package wt.vc.baseline;

import wt.fc.ObjectToObjectLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class BaselineMember extends ObjectToObjectLink {
   public static final String BASELINE_ROLE = "theBaseline";
   public static final String BASELINEABLE_ROLE = "theBaselineable";

   public static BaselineMember newBaselineMember(Baseline baseline, Baselineable member) throws WTException {
      BaselineMember link = new BaselineMember();
      link.initialize(baseline, member);
      return link;
   }

   public Baseline getBaseline() { return (Baseline) getRoleAObject(); }

   public Baselineable getBaselineable() { return (Baselineable) getRoleBObject(); }

   public void setBaselineable(Baselineable member) throws WTPropertyVetoException { setRoleBObject(member); }
}
