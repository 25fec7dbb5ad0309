/*
 * Finds the object that owns a view-managed leaf for a requested view, variation1 and variation2.
 * navigateToOwner first asks LimitedBomHelper for the leaf's equivalence links and walks them
 * recursively through collectOwners, gathering objects of the same master whose view and
 * variations all match. If nothing matches, it follows derivedFrom links upstream until an object
 * matches. If several match, it keeps the one with the highest version series. Externalization
 * carries only a version number, which readExternal checks.
 */
package wt.esi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

import org.apache.log4j.Logger;

import wt.associativity.LimitedBomHelper;
import wt.associativity.NCServerHolder;
import wt.fc.EnumeratedType;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.log4j.LogR;
import wt.series.Series;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.VersionControlHelper;
import wt.vc.Versioned;
import wt.vc.views.Variation1;
import wt.vc.views.Variation2;
import wt.vc.views.View;
import wt.vc.views.ViewHelper;
import wt.vc.views.ViewManageable;
import wt.vc.views.ViewReference;

public class EquivalenceLinkOwnershipNavigationDelegate implements wt.esi.OwnershipNavigationDelegate, Externalizable {
	
	// Log4j -- Logger and Resources Info.
	private static final String RESOURCE = "wt.esi.esiResource";
	/**
	 * Used as the class name reported by InvalidClassException.
	 */
	private static final String CLASSNAME = EquivalenceLinkOwnershipNavigationDelegate.class.getName();
	static final long serialVersionUID = 1;
	/**
	 * This is the only value that gets serialized; a stream carrying any other value is rejected
	 * on read.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	private static final Logger logger = LogR.getLogger(EquivalenceLinkOwnershipNavigationDelegate.class.getName());

	/** 
	 * Writes the externalization version.
	 * 
	 */
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {

		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	/** 
	 * - IMPLEMENTED - Required Method
	 * 
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException {

		// Reads back the single long that writeExternal wrote.
		long readExternalizationVersionUID = input.readLong();

		if (readExternalizationVersionUID != EXTERNALIZATION_VERSION_UID) {
			String msg = String.format(
					"Local class not compatible: stream classdesc externalizationVersionUID=%d local class externalizationVersionUID=%d",
					new Object[] { Long.valueOf(readExternalizationVersionUID),
							Long.valueOf(EXTERNALIZATION_VERSION_UID) });

			throw new InvalidClassException(CLASSNAME, msg);

		}

	}

	/**
	 * Both shorter overloads pass null for the arguments they lack and delegate to the
	 * six-argument version.
	 */
	@Override
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2)
			throws WTException {

		return navigateToOwner(leaf, view, variation1, variation2, null, null);
	}

	@Override
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2,
			NCServerHolder serverHolder) throws WTException {

		return navigateToOwner(leaf, view, variation1, variation2, serverHolder, null);
	}

	@Override
	public ViewManageable navigateToOwner(ViewManageable leaf, View view, Variation1 variation1, Variation2 variation2,
			NCServerHolder serverHolder, View defaultViewForAssociationComputation) throws WTException {
		// A null leaf fails with the NULL_ARGUMENT resource key rather than a NullPointerException
		// further in.
		if (leaf == null) {
			logger.error("The value of \"leaf\" in method navigateToOwner cannot be null");
			Object[] objArray = { "leaf" };
			throw new WTException(RESOURCE, "NULL_ARGUMENT", objArray);
		}

		// Branch holds the requested view and variations; every match test below compares against
		// it.
		Branch branch = new Branch(view, variation1, variation2);

		// Collects matching owners. The leaf counts when it already sits on the requested branch,
		// and the set keeps repeated finds to one entry.
		WTSet coordinates = new WTHashSet();
		if (!areViewVariationsDifferent(leaf, branch)) {
			coordinates.add(leaf);
		}

		// When a default view is given, this builds a one-row array holding one reference to it;
		// otherwise it stays null.
		ViewReference[][] defaultAssociationViews = null;
		if (defaultViewForAssociationComputation != null) {
			ViewReference[] refs = new ViewReference[] { ViewReference.newViewReference(defaultViewForAssociationComputation) };
			if (refs.length > 0) {
				defaultAssociationViews = new ViewReference[1][refs.length];
				for (int i = 0; i < refs.length; i++) {
					defaultAssociationViews[0][i] = refs[i];
				}
			}
		}
		// Index 0 holds the equivalents of the single input reference, converted to persistables
		// so they can be cast to ViewManageable.
		QueryResult[] equivalence = LimitedBomHelper.convertObjectReferenceToPersistableQueryResult(
				new LimitedBomHelper().findAndFilterEquivalent(
						new ObjectReference[] { ObjectReference.newObjectReference(leaf) }, serverHolder, null,
						defaultAssociationViews, true, 0, false, false ));

		while (equivalence[0].hasMoreElements()) {
			final ViewManageable iterationInfo = (ViewManageable)equivalence[0].nextElement();
			// The leaf is the expected object, so only equivalents sharing its master are kept.
			collectOwners(coordinates, leaf, iterationInfo, branch, serverHolder);
		}
		// With no match, the derivedFrom walk decides the result, and it may return null.
		if (coordinates.isEmpty()) {
			return navigateToOwnerViaDerivedFromLink(leaf, branch);
		} else if (coordinates.size() == 1) {
			// Elements of the set come back as ObjectReference, so the owner is resolved through
			// getObject.
			return (ViewManageable)((ObjectReference)coordinates.iterator().next()).getObject();
		} else {
			// Several owners found: keep the one with the latest version series
			ViewManageable iterationInfoWithLatestSeries = null;
			
			// The first owner seeds the choice. Because lessThan is strict, an equal series keeps
			// the one seen first. With series A and B where A is less than B, B is returned.
			for (Iterator iter = coordinates.iterator(); iter.hasNext();) {
				ObjectReference ref = (ObjectReference)iter.next();
				ViewManageable iterationInfo = (ViewManageable)ref.getObject();				
				if (iterationInfoWithLatestSeries == null) {
					iterationInfoWithLatestSeries = iterationInfo;
					continue;
				}
				if (((Series)VersionControlHelper.getVersionIdentifier((Versioned)iterationInfoWithLatestSeries).getSeries()).lessThan((Series)VersionControlHelper.getVersionIdentifier((Versioned)iterationInfo).getSeries())) {
					iterationInfoWithLatestSeries = iterationInfo;
				}
			}
			return iterationInfoWithLatestSeries;
		}
	}
	/**
	 * Each of view, variation1 and variation2 counts as equal when both sides are null, or both
	 * are non-null and equal. One side null counts as different. For example, requesting a null
	 * view for an object in a non-null view gives true. The result is true if any one of the three
	 * differs.
	 */
	@Override
	public boolean areViewVariationsDifferent(ViewManageable viewManageable, View view, Variation1 variation1, Variation2 variation2) {
		boolean viewDiffers = true;
		View teamTemplate = ViewHelper.getView(viewManageable);
		if (view == null) {
			if (teamTemplate == null) {
				viewDiffers = false;
			}
		} else if (teamTemplate != null) {
			viewDiffers = !teamTemplate.equals(view);
		}
		
		boolean var1Differs = true;
		EnumeratedType actualVar1 = ViewHelper.getVariation(viewManageable, Variation1.class);
		if (variation1 == null) {
			if (actualVar1 == null) {
				var1Differs = false;
			}
		} else if (actualVar1 != null) {
			var1Differs = !actualVar1.equals(variation1);
		}
		
		boolean var2Differs = true;
		EnumeratedType actualVar2 = ViewHelper.getVariation(viewManageable, Variation2.class);
		if (variation2 == null) {
			if (actualVar2 == null) {
				var2Differs = false;
			}
		} else if (actualVar2 != null) {
			var2Differs = !actualVar2.equals(variation2);
		}
		
		return viewDiffers || (var1Differs || var2Differs);
	}

	@Override
	public ObjectReference navigateUpstream(Iterated iterated) {
		// Reads the derivedFrom reference; the overloads taking a server holder use equivalence
		// links instead.
		return VersionControlHelper.getDerivedFrom((Iterated) iterated);
	}

	@Override
	public ObjectReference navigateUpstream(Iterated iterated, NCServerHolder serverHolder) {
		return navigateUpstream(iterated, serverHolder, null);
	}

	@Override
	public ObjectReference navigateUpstream(Iterated iterated, NCServerHolder serverHolder, View view) {
		// Any WTException from the lookup is swallowed into a null result.
		try {
			ViewReference[][] defaultAssociationViews = null;
			if (view != null) {
				ViewReference[] refs = new ViewReference[] { ViewReference.newViewReference(view) };
				if (refs.length > 0) {
					defaultAssociationViews = new ViewReference[1][refs.length];
					for (int i = 0; i < refs.length; i++) {
						defaultAssociationViews[0][i] = refs[i];
					}
				}
			}
			QueryResult[] equivalence = new LimitedBomHelper()
					.findAndFilterEquivalent(new ObjectReference[] { ObjectReference.newObjectReference(iterated) }, serverHolder,
							null, defaultAssociationViews, true, 0, false, false);
			// Only the first equivalent is returned. These results are not converted, so elements
			// are cast to ObjectReference.
			if (equivalence != null && equivalence.length > 0 && equivalence[0].hasMoreElements()) {
				return (ObjectReference) equivalence[0].nextElement();
			}
		} catch (WTException e) {
			return null;
		}
		return null;
	}
	private ViewManageable navigateToOwnerViaDerivedFromLink(ViewManageable leaf, Branch branch)
			throws WTException {
		if (leaf == null) {
			logger.error("The value of \"leaf\" in method navigateToOwnerViaDerivedFromLink cannot be null");
			Object[] objArray = { "leaf" };
			throw new WTException(RESOURCE, "NULL_ARGUMENT", objArray);
		}

		// Recursion ends at the first ancestor on the requested branch. The walk stops only when
		// that ancestor is reached or the derivedFrom chain runs out.
		if (!areViewVariationsDifferent(leaf, branch)) {
			return leaf;
		} else {
			ObjectReference parentObjRef = navigateUpstream(leaf);
			if (parentObjRef == null) {
				if (logger.isDebugEnabled()) {
					String msg = String.format("Could not find derivedFrom for \"leaf\" %s", new Object[] { leaf.toString() });
					logger.debug(msg);
				}
				// A leaf with no derivedFrom ends the walk with null; this is logged only at debug
				// level.
				return null;
			}
			Persistable parent_p = parentObjRef.getObject();
			if (parent_p == null) {
				logger.error("The value of \"parent_p\" should not be null in navigateToOwnerViaDerivedFromLink");
				return null;
			}
			// A parent that is not ViewManageable cannot be tested against the branch, so the walk
			// stops with null.
			if (!(parent_p instanceof ViewManageable)) {
				logger.error("The value of \"parent_p\" should be ViewManageable");
				return null;
			}
			return navigateToOwnerViaDerivedFromLink((ViewManageable) parent_p, branch);
		}
	}
	
	/**
	 * Skips equivalents of a different master. A same-master object on the branch is added.
	 * Otherwise its own equivalents are searched, with it as the new expected object. These nested
	 * lookups pass null default views, unlike the first lookup in navigateToOwner.
	 */
	private void collectOwners(WTSet coordinates, ViewManageable expectedObject, ViewManageable actualObject, Branch branch, NCServerHolder serverHolder) throws WTException {
		if (!expectedObject.getMaster().equals(actualObject.getMaster())) {
			return;
		}
		
		if (!areViewVariationsDifferent(actualObject, branch)) {
			coordinates.add(actualObject);
		} else {
			QueryResult equivalence[] = LimitedBomHelper.convertObjectReferenceToPersistableQueryResult(new LimitedBomHelper().findAndFilterEquivalent(new ObjectReference[] {
					ObjectReference.newObjectReference(actualObject)
					}, serverHolder, null, null, true, 0, false, false));
			while (equivalence[0].hasMoreElements()) {
				final ViewManageable iterationInfo = (ViewManageable)equivalence[0].nextElement();
				collectOwners(coordinates, actualObject, iterationInfo, branch, serverHolder);
			}
		}
	}
	
	/**
	 * Unpacks the Branch fields into the public four-argument check.
	 */
	private boolean areViewVariationsDifferent(ViewManageable viewManageable, Branch branch) {
		return areViewVariationsDifferent(viewManageable, branch.view, branch.variation1, branch.variation2);
	}
}
