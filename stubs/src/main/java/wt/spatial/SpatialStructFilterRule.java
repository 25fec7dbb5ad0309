// Stand-in for the platform's rule of a spatial structure filter: type, method and criteria.
package wt.spatial;

public class SpatialStructFilterRule implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private SpatialFilterType spatialType;
    private SpatialFilterMethod spatialMethod;
    private BoxSpatialCriteria box;
    private SphereSpatialCriteria sphere;
    private ProximitySpatialCriteria proximity;

    public static SpatialStructFilterRule newSpatialStructFilterRule() {
        return new SpatialStructFilterRule();
    }

    public SpatialFilterType getSpatialType() {
        return spatialType;
    }

    public void setSpatialType(SpatialFilterType spatialType) {
        this.spatialType = spatialType;
    }

    public SpatialFilterMethod getSpatialMethod() {
        return spatialMethod;
    }

    public void setSpatialMethod(SpatialFilterMethod spatialMethod) {
        this.spatialMethod = spatialMethod;
    }

    public BoxSpatialCriteria getBox() {
        return box;
    }

    public void setBox(BoxSpatialCriteria box) {
        this.box = box;
    }

    public SphereSpatialCriteria getSphere() {
        return sphere;
    }

    public void setSphere(SphereSpatialCriteria sphere) {
        this.sphere = sphere;
    }

    public ProximitySpatialCriteria getProximity() {
        return proximity;
    }

    public void setProximity(ProximitySpatialCriteria proximity) {
        this.proximity = proximity;
    }
}
