// Stand-in for the platform's mark that a navigation filter or marker puts on an object of a navigation unit.
package wt.navigation;

public interface NavigationTag {
}
