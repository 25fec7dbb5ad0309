// Stand-in for the platform's named, user-managed baseline.
package wt.vc.baseline;

import wt.fc.Item;

public class ManagedBaseline extends Item implements Baseline {
   private String name;

   public static ManagedBaseline newManagedBaseline(String name) {
      ManagedBaseline b = new ManagedBaseline();
      b.name = name;
      return b;
   }

   public String getName() { return name; }
}
