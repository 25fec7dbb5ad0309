package wt.esi;

import wt.associativity.NCServerHolder;
import wt.fc.ObjectReference;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewManageable;

/**
 * Finds which object owns a leaf on a branch (a view with its two variations), and the object a
 * leaf comes from upstream.
 */
public interface OwnershipNavigationDelegate {

	/** The owner of the leaf on the branch, or null when none is found. */
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2)
			throws WTException;

	/** As above, with the navigation criteria that filter the objects found. */
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2,
			NCServerHolder serverHolder) throws WTException;

	/** As above, with the view the leaf's associations are computed in. */
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2,
			NCServerHolder serverHolder, View defaultViewForAssociationComputation) throws WTException;

	/** Whether the object lies off the branch given by the view and variations. */
	public boolean areViewVariationsDifferent(ViewManageable viewManageable, View view, Variation1 variation1, Variation2 variation2);

	/** The object the iterated comes from, or null. */
	public ObjectReference navigateUpstream(Iterated iterated);

	public ObjectReference navigateUpstream(Iterated iterated, NCServerHolder serverHolder);

	public ObjectReference navigateUpstream(Iterated iterated, NCServerHolder serverHolder, View view);
}
