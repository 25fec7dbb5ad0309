// Stand-in for the platform's CAD model item type ModelItemMaster.
package wt.epm.modelitems;

import wt.fc.WTObject;

public class ModelItemMaster extends WTObject {
   private static final long serialVersionUID = 1L;
}
