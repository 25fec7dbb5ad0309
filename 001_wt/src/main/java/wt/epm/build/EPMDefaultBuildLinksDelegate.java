package wt.epm.build;

import java.util.Iterator;

import wt.build.BuildHelper;
import wt.build.BuildReference;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.structure.EPMMemberLink;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.part.BuildStatus;
import wt.part.PartUsesOccurrence;
import wt.part.Quantity;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * The links delegate of parts built from CAD documents when no site delegate is registered. A
 * built usage link carries the build reference of its entry; each member link or model item link
 * under it gives one occurrence, named by its reference designator, with its quantity, marked as
 * built with the child rule's application tag and the source link's unique id. Occurrences are
 * handed to the build service, which saves them with the links.
 */
public class EPMDefaultBuildLinksDelegate implements EPMBuildLinksDelegate {

	public WTPartUsageLink createNewLink(WTPart parent, WTPartMaster child, BuildReference reference, Quantity quantity) throws WTException {
		return createNewLink(parent, child, reference, quantity, false);
	}

	public WTPartUsageLink createNewLink(WTPart parent, WTPartMaster child, BuildReference reference, Quantity quantity, boolean bulkItem) throws WTException {
		WTPartUsageLink link = (WTPartUsageLink) BuildHelper.service.newBuildableLink(WTPartUsageLink.class, parent, child, reference);
		setQuantity(link.getQuantity(), quantity);
		return link;
	}

	/**
	 * Candidate links come before links not buildable. A bulk item takes only a link in its own
	 * unit, and with checkQuantity only a link of the same quantity is taken.
	 */
	public WTPartUsageLink subsumeNonBuiltLink(QueryResult candidateLinks, QueryResult nonBuiltLinks, BuildReference reference, Quantity quantity,
			boolean checkQuantity, WTCollection memberLinks, boolean bulkItem) throws WTException {
		QueryResult[] pools = { candidateLinks, nonBuiltLinks };
		for (int i = 0; i < pools.length; i++) {
			for (pools[i].reset(); pools[i].hasMoreElements();) {
				WTPartUsageLink link = (WTPartUsageLink) pools[i].nextElement();
				if (bulkItem && !link.getQuantity().getUnit().equals(quantity.getUnit()))
					continue;
				if (checkQuantity && !link.getQuantity().equals(quantity))
					continue;
				BuildHelper.markAsBuilt(link, reference);
				return link;
			}
		}
		return null;
	}

	/** The link is kept by this build (marked as needed), pointed at the child and given the quantity. */
	public boolean updateBuiltLink(WTPartUsageLink link, WTPartMaster child, Quantity quantity) throws WTException {
		BuildHelper.markAsNeeded(link, true);
		boolean changed = false;
		if (!PersistenceHelper.isEquivalent(link.getRoleBObject(), child)) {
			link.setRoleBObject(child);
			changed = true;
		}
		if (quantity != null && !link.getQuantity().equals(quantity)) {
			setQuantity(link.getQuantity(), quantity);
			changed = true;
		}
		return changed;
	}

	/**
	 * A link whose whole quantity is built gets the quantity of its built and to-be-built
	 * occurrences; otherwise its amount only grows to hold them with the non-buildable ones.
	 */
	public boolean updateQuantity(WTPartUsageLink link, boolean allBuilt) throws WTException {
		double buildable = BuildHelper.service.getBuiltQuantity(link) + BuildHelper.service.getToBeBuiltQuantity(link);
		double amount = allBuilt ? buildable : Math.max(link.getQuantity().getAmount(), buildable + BuildHelper.service.getNonBuildableQuantity(link));
		if (amount == link.getQuantity().getAmount())
			return false;
		link.getQuantity().setAmount(amount);
		return true;
	}

	public PartUsesOccurrence createNewOccurrence(WTPartUsageLink link, EPMMemberLink memberLink, String applicationTag) throws WTException {
		return build(newOccurrence(link), BuildReference.newBuildReference(applicationTag, "" + memberLink.getUniqueLinkID()),
				EPMBuildServiceUtility.getReferenceDesignatorName(memberLink), memberLink.getQuantity());
	}

	public PartUsesOccurrence createNewOccurrence(WTPartUsageLink link, ModelItemLink itemLink, String applicationTag) throws WTException {
		return build(newOccurrence(link), BuildReference.newBuildReference(applicationTag, "" + itemLink.getUniqueId()),
				EPMBuildServiceUtility.getReferenceDesignatorName(itemLink), itemLink.getQuantity());
	}

	public PartUsesOccurrence updateBuiltOccurrence(PartUsesOccurrence occurrence, EPMMemberLink memberLink) throws WTException {
		return build(occurrence, occurrence.getSourceIdentification(), EPMBuildServiceUtility.getReferenceDesignatorName(memberLink), memberLink.getQuantity());
	}

	public PartUsesOccurrence updateBuiltOccurrence(PartUsesOccurrence occurrence, ModelItemLink itemLink) throws WTException {
		return build(occurrence, occurrence.getSourceIdentification(), EPMBuildServiceUtility.getReferenceDesignatorName(itemLink), itemLink.getQuantity());
	}

	public WTKeyedMap subsumeNonBuiltOccurrencesForMemberLinks(WTCollection candidates, WTCollection nonBuilt, WTCollection memberLinks,
			WTValuedMap rulesForChild, WTPartUsageLink link) throws WTException {
		WTKeyedMap link2Occurrence = new WTKeyedHashMap();
		for (Iterator it = memberLinks.persistableIterator(); it.hasNext();) {
			EPMMemberLink memberLink = (EPMMemberLink) it.next();
			String tag = ((EPMBuildRule) rulesForChild.getPersistable(memberLink)).getApplicationTag();
			String name = EPMBuildServiceUtility.getReferenceDesignatorName(memberLink);
			PartUsesOccurrence occurrence = take(candidates, nonBuilt, name);
			link2Occurrence.put(memberLink, occurrence == null ? createNewOccurrence(link, memberLink, tag)
					: build(occurrence, BuildReference.newBuildReference(tag, "" + memberLink.getUniqueLinkID()), name, memberLink.getQuantity()));
		}
		return link2Occurrence;
	}

	public WTKeyedMap subsumeNonBuiltOccurrencesForModelItemLinks(WTCollection candidates, WTCollection nonBuilt, WTCollection itemLinks,
			WTValuedMap rulesForChild, WTPartUsageLink link) throws WTException {
		WTKeyedMap link2Occurrence = new WTKeyedHashMap();
		for (Iterator it = itemLinks.persistableIterator(); it.hasNext();) {
			ModelItemLink itemLink = (ModelItemLink) it.next();
			String tag = ((EPMBuildRule) rulesForChild.getPersistable(itemLink)).getApplicationTag();
			String name = EPMBuildServiceUtility.getReferenceDesignatorName(itemLink);
			PartUsesOccurrence occurrence = take(candidates, nonBuilt, name);
			link2Occurrence.put(itemLink, occurrence == null ? createNewOccurrence(link, itemLink, tag)
					: build(occurrence, BuildReference.newBuildReference(tag, "" + itemLink.getUniqueId()), name, itemLink.getQuantity()));
		}
		return link2Occurrence;
	}

	/**
	 * Removes and gives the occurrence to subsume: a candidate named like the source link first,
	 * then any candidate, then a non-buildable occurrence; null when none is left.
	 */
	private static PartUsesOccurrence take(WTCollection candidates, WTCollection nonBuilt, String name) throws WTException {
		for (Iterator it = candidates.persistableIterator(); name != null && it.hasNext();) {
			PartUsesOccurrence occurrence = (PartUsesOccurrence) it.next();
			if (name.equals(occurrence.getName())) {
				it.remove();
				return occurrence;
			}
		}
		WTCollection[] pools = { candidates, nonBuilt };
		for (int i = 0; i < pools.length; i++) {
			Iterator it = pools[i].persistableIterator();
			if (it.hasNext()) {
				Persistable occurrence = (Persistable) it.next();
				it.remove();
				return (PartUsesOccurrence) occurrence;
			}
		}
		return null;
	}

	private static PartUsesOccurrence newOccurrence(WTPartUsageLink link) throws WTException {
		PartUsesOccurrence occurrence = PartUsesOccurrence.newPartUsesOccurrence(link);
		occurrence.setContextReference((ObjectReference) link.getRoleAObjectRef());
		return occurrence;
	}

	/** Marks the occurrence built and needed under the reference, with the name and quantity, and hands it to the build service to save. */
	private static PartUsesOccurrence build(PartUsesOccurrence occurrence, BuildReference reference, String name, Quantity quantity) throws WTException {
		try {
			BuildHelper.markAsBuilt(occurrence, reference);
			occurrence.setName(name);
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		}
		setQuantity(occurrence.getQuantity(), quantity);
		occurrence.setBuildStatus(BuildStatus.BUILT);
		BuildHelper.service.markAsNeeded(occurrence);
		BuildHelper.service.saveUsesOccurrenceAndData(occurrence, BuildHelper.service.getUsesOccurrenceData(occurrence));
		return occurrence;
	}

	private static void setQuantity(Quantity target, Quantity source) {
		target.setAmount(source.getAmount());
		target.setUnit(source.getUnit());
	}
}
