// Stand-in for the platform's one step (link class and role) of a navigation.
package wt.navigation;

public class NavigationUnit {
}
