// Stand-in for the platform's graph of the objects and links a navigation found.
package wt.navigation;

public class NavigatedGraph {
}
