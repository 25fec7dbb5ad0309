// Stand-in for the platform's master of a CAD model item (an item of a CAD model that builds into a part).
package wt.epm.modelitems;

import wt.fc.WTObject;

public class ModelItemMaster extends WTObject {
   private static final long serialVersionUID = 1L;
   private String uniqueId;

   public String getUniqueId() { return uniqueId; }
}
