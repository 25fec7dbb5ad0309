package wt.epm.build;

import java.util.Iterator;

import wt.epm.EPMDocument;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * The child resolver of CAD builds when no site resolver is registered, asked when a child's rules
 * build more than one part. The part the member's link was built to before stays; otherwise the
 * part that the parent already uses through a link not built from this member; otherwise none, and
 * the build reports the child as ambiguous.
 */
public class EPMDefaultBuildChildResolverDelegate implements EPMBuildChildResolverDelegate {

	public WTPartMaster getChildPart(WTPart parent, EPMDocument parentDocument, EPMDocument childDocument, WTCollection childRules,
			EPMMemberLink memberLink, WTPartUsageLink existingLink, WTCollection nonBuiltItems) throws WTException {
		return resolve(childRules, existingLink, nonBuiltItems);
	}

	public WTPartMaster getChildPart(WTPart parent, EPMDocument parentDocument, ModelItemMaster childItem, WTCollection childRules,
			ModelItemLink itemLink, WTPartUsageLink existingLink, WTCollection nonBuiltItems) throws WTException {
		return resolve(childRules, existingLink, nonBuiltItems);
	}

	/** The target master of a child rule that the existing link, else one of the other links, uses; null when none does. */
	private static WTPartMaster resolve(WTCollection childRules, WTPartUsageLink existingLink, WTCollection nonBuiltItems) throws WTException {
		if (existingLink != null)
			return existingLink.getUses();
		for (Iterator links = nonBuiltItems.persistableIterator(WTPartUsageLink.class, true); links.hasNext();) {
			WTPartMaster used = ((WTPartUsageLink) links.next()).getUses();
			for (Iterator rules = childRules.persistableIterator(); rules.hasNext();) {
				WTPart target = (WTPart) ((EPMBuildRule) rules.next()).getBuildTarget();
				if (PersistenceHelper.isEquivalent(target.getMaster(), used))
					return used;
			}
		}
		return null;
	}
}
