package wt.epm.filter;

/**
 * A filter cache that is reset when the rules of a representation are marked again.
 */
public interface EPMRuleCache {
}
