package wt.epm.filter;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.filter.NavigationFilter2;
import wt.util.WTException;

/**
 * Converts between a navigation filter and the definition rule that does the same.
 */
public interface EPMFilterConversionDelegate {

	NavigationFilter2 getFilterFromRule(AlternateRepDefinitionRule rule) throws WTException;

	AlternateRepDefinitionRule getRuleFromFilter(NavigationFilter2 filter) throws WTException;
}
