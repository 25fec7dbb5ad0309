// Stand-in for the platform's instruction telling a navigation marker what changed since the last marking.
package wt.navigation;

public interface NavigationMarkerInstruction {
}
