// Stand-in for the platform's method of a spatial filter.
package wt.spatial;

public enum SpatialFilterMethod {
    FULLY_IN, PARTIALLY_IN
}
