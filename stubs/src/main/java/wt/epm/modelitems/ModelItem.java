// Stand-in for the platform's CAD model item type ModelItem.
package wt.epm.modelitems;

import wt.fc.WTObject;

public class ModelItem extends WTObject {
   private static final long serialVersionUID = 1L;
}
