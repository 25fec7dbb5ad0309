// Stand-in for the platform's criteria of a structure navigation: config specs and filters.
package wt.filter;

public class NavigationCriteria {
}
