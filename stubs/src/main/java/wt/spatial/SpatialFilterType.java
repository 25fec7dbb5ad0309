// Stand-in for the platform's shape of a spatial filter.
package wt.spatial;

public enum SpatialFilterType {
    BOX, SPHERE, PROXIMITY
}
