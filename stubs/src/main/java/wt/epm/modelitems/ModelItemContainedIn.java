// Stand-in for the platform's CAD model item type ModelItemContainedIn.
package wt.epm.modelitems;

import wt.fc.WTObject;

public class ModelItemContainedIn extends WTObject {
   private static final long serialVersionUID = 1L;
}
