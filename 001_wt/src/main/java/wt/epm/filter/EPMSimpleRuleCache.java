package wt.epm.filter;

/**
 * State of the simple rule delegate: rules on paths and substitute rules still to resolve.
 */
public class EPMSimpleRuleCache {
}
