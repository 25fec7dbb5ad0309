// Stand-in for the platform's request of a dependency tracing navigation.
package wt.navigation;

public class DTRequest {

    /** Where the tracing runs: in products and libraries, or in a project. */
    public enum Scope { PDMLINK, PROJECT }

    /** Which dependencies are followed: all, or only the required ones. */
    public enum DependencyTracing { ALL, REQUIRED }
}
