package wt.epm.filter;

import wt.navigation.NavigationTag;

/**
 * Tag of a path on which a definition rule exists.
 */
public class RuleExistsTag implements NavigationTag {
}
