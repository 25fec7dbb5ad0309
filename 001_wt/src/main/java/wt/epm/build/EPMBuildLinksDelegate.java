package wt.epm.build;

import wt.build.BuildReference;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.structure.EPMMemberLink;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTValuedMap;
import wt.part.PartUsesOccurrence;
import wt.part.Quantity;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * Creates and updates the usage links and occurrences of a built part structure.
 */
public interface EPMBuildLinksDelegate {

	WTPartUsageLink createNewLink(WTPart parent, WTPartMaster child, BuildReference reference, Quantity quantity) throws WTException;

	WTPartUsageLink createNewLink(WTPart parent, WTPartMaster child, BuildReference reference, Quantity quantity, boolean bulkItem) throws WTException;

	/** Takes over one of the links not built yet (candidates first) as the built link; null when none fits. */
	WTPartUsageLink subsumeNonBuiltLink(QueryResult candidateLinks, QueryResult nonBuiltLinks, BuildReference reference, Quantity quantity,
			boolean checkQuantity, WTCollection memberLinks, boolean bulkItem) throws WTException;

	/** Brings the built link to the child master and quantity (a null quantity is left); whether it changed. */
	boolean updateBuiltLink(WTPartUsageLink link, WTPartMaster child, Quantity quantity) throws WTException;

	boolean updateQuantity(WTPartUsageLink link, boolean allBuilt) throws WTException;

	PartUsesOccurrence createNewOccurrence(WTPartUsageLink link, EPMMemberLink memberLink, String applicationTag) throws WTException;

	PartUsesOccurrence createNewOccurrence(WTPartUsageLink link, ModelItemLink itemLink, String applicationTag) throws WTException;

	PartUsesOccurrence updateBuiltOccurrence(PartUsesOccurrence occurrence, EPMMemberLink memberLink) throws WTException;

	PartUsesOccurrence updateBuiltOccurrence(PartUsesOccurrence occurrence, ModelItemLink itemLink) throws WTException;

	WTKeyedMap subsumeNonBuiltOccurrencesForMemberLinks(WTCollection candidates, WTCollection nonBuilt, WTCollection memberLinks,
			WTValuedMap rulesForChild, WTPartUsageLink link) throws WTException;

	WTKeyedMap subsumeNonBuiltOccurrencesForModelItemLinks(WTCollection candidates, WTCollection nonBuilt, WTCollection itemLinks,
			WTValuedMap rulesForChild, WTPartUsageLink link) throws WTException;
}
