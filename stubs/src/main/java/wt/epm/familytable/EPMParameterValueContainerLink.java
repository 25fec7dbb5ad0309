// Stand-in for the platform's link from a parameter container to its parameter values.
package wt.epm.familytable;

public class EPMParameterValueContainerLink extends wt.fc.ObjectToObjectLink {
}
