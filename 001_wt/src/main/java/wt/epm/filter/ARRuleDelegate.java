package wt.epm.filter;

import java.util.Collection;
import java.util.Map;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.fc.WTReference;
import wt.filter.FilterCache;
import wt.navigation.NavigationUnit;
import wt.navigation.PathFinder;
import wt.occurrence.PathToOccurrence;
import wt.util.WTException;

/**
 * Processes one kind of definition rule of an alternate representation (registered by the rule's
 * statement kind as selector; a rule without statement has none) over the navigation units of a
 * root assembly, giving the result rule of each path the rule applies to.
 */
public interface ARRuleDelegate {

	FilterCache newFilterCache();

	void setPathFinder(PathFinder pathFinder);

	void setRootAssembly(WTReference rootAssembly);

	void setRuleID(Long ruleID);

	Map<PathToOccurrence, AlternateRepResultRule> processRule(Collection<NavigationUnit> navigationUnits,
			AlternateRepDefinitionRule definitionRule, FilterCache filterCache) throws WTException;
}
