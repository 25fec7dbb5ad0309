package wt.epm.filter;

/**
 * Tag of a path on which a definition rule exists.
 */
public class RuleExistsTag {
}
