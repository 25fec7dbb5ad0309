// Stand-in for the platform's CAD model item type ModelItemLink.
package wt.epm.modelitems;

import wt.fc.WTObject;

public class ModelItemLink extends WTObject {
   private static final long serialVersionUID = 1L;
}
