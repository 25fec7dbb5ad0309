package wt.epm.build;

import wt.build.BuildResolverDelegate;
import wt.epm.EPMDocument;
import wt.epm.modelitems.ModelItemLink;
import wt.epm.modelitems.ModelItemMaster;
import wt.epm.structure.EPMMemberLink;
import wt.fc.collections.WTCollection;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.part.WTPartUsageLink;
import wt.util.WTException;

/**
 * Finds, while a part structure is built, the part master that a CAD member (a child document or
 * model item) becomes in the part's structure; null when none.
 */
public interface EPMBuildChildResolverDelegate extends BuildResolverDelegate {

	WTPartMaster getChildPart(WTPart parent, EPMDocument parentDocument, EPMDocument childDocument, WTCollection childRules,
			EPMMemberLink memberLink, WTPartUsageLink existingLink, WTCollection nonBuiltItems) throws WTException;

	WTPartMaster getChildPart(WTPart parent, EPMDocument parentDocument, ModelItemMaster childItem, WTCollection childRules,
			ModelItemLink itemLink, WTPartUsageLink existingLink, WTCollection nonBuiltItems) throws WTException;
}
