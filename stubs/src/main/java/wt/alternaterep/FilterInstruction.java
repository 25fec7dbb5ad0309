// Stand-in for the platform's instruction to an alternate representation marker: the rule operation done.
package wt.alternaterep;

import java.util.List;
import java.util.Map;

public class FilterInstruction implements wt.navigation.NavigationMarkerInstruction {

    private RuleOperationType operationType;
    private List rules;
    private Map<AlternateRepDefinitionRule, Object> ruleIdentifiers;

    public FilterInstruction(RuleOperationType operationType, List rules, Map<AlternateRepDefinitionRule, Object> ruleIdentifiers) {
        this.operationType = operationType;
        this.rules = rules;
        this.ruleIdentifiers = ruleIdentifiers;
    }

    public RuleOperationType getOperationType() {
        return operationType;
    }

    /** The rules the operation was done on. */
    public List getRules() {
        return rules;
    }

    /** The identifier of the rule in the representation. */
    public Object getRuleIdentifier(AlternateRepDefinitionRule rule) {
        return ruleIdentifiers.get(rule);
    }
}
