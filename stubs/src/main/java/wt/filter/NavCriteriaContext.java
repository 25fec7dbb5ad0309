// Stand-in for the platform's context (container, seeds) in which default navigation filters are made.
package wt.filter;

public class NavCriteriaContext {
}
