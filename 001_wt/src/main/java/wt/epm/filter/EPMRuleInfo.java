package wt.epm.filter;

/**
 * The rules behind a tag the definition rule marker puts on a path.
 */
public class EPMRuleInfo {
}
