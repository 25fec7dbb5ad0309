// Stand-in for the platform's generated superclass of the CAD model item.
package wt.epm.modelitems;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public abstract class _ModelItem extends WTObject {
   private static final long serialVersionUID = 1L;

   public abstract ObjectReference getMasterReference();
}
