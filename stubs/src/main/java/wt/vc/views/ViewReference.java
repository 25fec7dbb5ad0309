// Stand-in for the platform's reference to a view.
package wt.vc.views;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class ViewReference extends ObjectReference {
   public static ViewReference newViewReference(View view) throws WTException {
      ViewReference ref = new ViewReference();
      ref.setObject(view);
      return ref;
   }
}
