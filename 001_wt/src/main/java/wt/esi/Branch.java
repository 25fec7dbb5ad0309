package wt.esi;

import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;

/**
 * A target branch: a view and two variations, each of which may be null.
 */
class Branch {

	final View view;
	final Variation1 variation1;
	final Variation2 variation2;

	Branch(View view, Variation1 variation1, Variation2 variation2) {
		this.view = view;
		this.variation1 = variation1;
		this.variation2 = variation2;
	}
}
