// Stand-in for the platform's sphere criteria of a spatial filter.
package wt.spatial;

public class SphereSpatialCriteria implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private double xCenter;
    private double yCenter;
    private double zCenter;
    private double radius;

    public static SphereSpatialCriteria newSphereSpatialCriteria() {
        return new SphereSpatialCriteria();
    }

    public double getXCenter() {
        return xCenter;
    }

    public void setXCenter(double xCenter) {
        this.xCenter = xCenter;
    }

    public double getYCenter() {
        return yCenter;
    }

    public void setYCenter(double yCenter) {
        this.yCenter = yCenter;
    }

    public double getZCenter() {
        return zCenter;
    }

    public void setZCenter(double zCenter) {
        this.zCenter = zCenter;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
