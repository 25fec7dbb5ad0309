package wt.epm.filter;

import wt.epm.alternaterep.EPMDefinitionRule;
import wt.filter.FilterCache;
import wt.util.WTException;

/**
 * The cache a rule delegate keeps for one definition rule; it is reset when the rules of a
 * representation are marked again.
 */
public interface EPMRuleCache extends FilterCache {

	void resetCacheForRemark(Long ruleID, EPMDefinitionRule definitionRule) throws WTException;
}
