// Stand-in for the platform's message bundle of the check-out service.
package wt.vc.wip;

import java.util.ListResourceBundle;

public class wipResource extends ListResourceBundle {
   protected Object[][] getContents() {
      return new Object[][] { { "10", "The iteration to check out is not the latest iteration." } };
   }
}
