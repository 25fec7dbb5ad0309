package wt.epm.build;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedMap;
import wt.util.WTException;

/**
 * Gives, for structure build rules, usage links to build besides those of the CAD structure.
 */
public interface EPMAdditionalLinksDelegate {

	/** Each rule to an ArrayList of AdditionalLinkInfo. */
	WTKeyedMap getAdditionalLinks(WTCollection rules) throws WTException;
}
