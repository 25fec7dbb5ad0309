package wt.epm.filter;

/**
 * Processes one kind of definition rule of an alternate representation over navigation units.
 */
public interface ARRuleDelegate {
}
