// Stand-in for the platform's which objects a spatial filter applies to.
package wt.spatial;

public enum SpatialFilterDelegateType {
    PART, CAD
}
