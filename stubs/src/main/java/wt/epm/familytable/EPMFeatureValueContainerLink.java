// Stand-in for the platform's link from a feature container to its feature values.
package wt.epm.familytable;

public class EPMFeatureValueContainerLink extends wt.fc.ObjectToObjectLink {
}
