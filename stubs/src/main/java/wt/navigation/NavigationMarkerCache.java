// Stand-in for the platform's state a navigation marker keeps between marking calls.
package wt.navigation;

public interface NavigationMarkerCache {
}
