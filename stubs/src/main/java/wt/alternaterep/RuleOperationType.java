// Stand-in for the platform's operation done on the rules of an alternate representation.
package wt.alternaterep;

public enum RuleOperationType {
    NEW_RULE, INSERT_RULE, EDIT_RULE, DELETE_RULE, REORDER_RULE
}
