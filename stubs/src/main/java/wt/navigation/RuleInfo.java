// Stand-in for the platform's rule information carried by a navigation tag.
package wt.navigation;

public interface RuleInfo {
}
