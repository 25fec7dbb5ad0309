// Stand-in for the platform's effectivity configuration specification of parts: the view (and context) whose effectivity selects the iterations.
package wt.part;

import java.io.Serializable;

import wt.vc.views.View;

public class WTPartEffectivityConfigSpec implements Serializable {

   private static final long serialVersionUID = 1L;

   private View view;

   public View getView() { return view; }

   public void setView(View view) { this.view = view; }
}
