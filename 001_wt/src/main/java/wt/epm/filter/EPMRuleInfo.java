package wt.epm.filter;

import java.util.Map;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.alternaterep.AlternateRepResultRule;
import wt.navigation.RuleInfo;

/**
 * The rules behind the tag the definition rule marker puts on a path: the result rule that
 * decided its status, the definition rule it came from (none for a default rule), and the
 * definition rules scoped to the path, by id.
 */
public class EPMRuleInfo implements RuleInfo {
	private final AlternateRepResultRule resultRule;
	private final AlternateRepDefinitionRule definitionRule;
	private final Map<Long, AlternateRepDefinitionRule> id2DefinitionRule;
	private final boolean defaultRule;

	public EPMRuleInfo(AlternateRepResultRule resultRule, AlternateRepDefinitionRule definitionRule,
			Map<Long, AlternateRepDefinitionRule> id2DefinitionRule, boolean defaultRule) {
		this.resultRule = resultRule;
		this.definitionRule = definitionRule;
		this.id2DefinitionRule = id2DefinitionRule;
		this.defaultRule = defaultRule;
	}

	@Override
	public String toString() {
		return (defaultRule ? "default " : "") + resultRule + " from " + definitionRule + ", rules on path " + id2DefinitionRule;
	}
}
