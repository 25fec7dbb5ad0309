// Stand-in for the platform's helper that runs dependency navigations.
package wt.navigation;

public class DependencyHelper {
}
