// Stand-in for the platform's persistent record of a version branch of a master.
package wt.vc;

import wt.fc.Item;

public class ControlBranch extends Item {
   private long branchId;

   public long getBranchId() { return branchId; }

   static ControlBranch newControlBranch(long branchId) {
      ControlBranch b = new ControlBranch();
      b.branchId = branchId;
      return b;
   }
}
