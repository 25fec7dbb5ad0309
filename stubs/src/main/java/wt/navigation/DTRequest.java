// Stand-in for the platform's request of a dependency tracing navigation.
package wt.navigation;

public class DTRequest {
}
