// Stand-in for the platform's request of a navigation over CAD structures.
package wt.navigation;

public class CADRequest {
}
