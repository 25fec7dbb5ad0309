package wt.epm.filter;

/**
 * State of the definition rule marker between markings: the result rule of each path.
 */
public class EPMDefinitionRuleMarkerCache {
}
