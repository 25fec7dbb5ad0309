// Stand-in for the platform's proximity criteria of a spatial filter: an occurrence path and a clearance.
package wt.spatial;

public class ProximitySpatialCriteria implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private wt.occurrence.PathReference pathReference;
    private double clearance;

    public static ProximitySpatialCriteria newProximitySpatialCriteria() {
        return new ProximitySpatialCriteria();
    }

    public wt.occurrence.PathReference getPathReference() {
        return pathReference;
    }

    public void setPathReference(wt.occurrence.PathReference pathReference) {
        this.pathReference = pathReference;
    }

    public double getClearance() {
        return clearance;
    }

    public void setClearance(double clearance) {
        this.clearance = clearance;
    }
}
