// Stand-in for the platform's representation helper: the representation service.
package wt.representation;

public class RepresentationHelper {

    public static final RepresentationService service = new RepresentationService();

    /**
     * A 3D bounding box (javax.media.j3d.BoundingBox, made by reflection: the stand-in does not
     * depend on the 3D library) from lower x, y, z and upper x, y, z.
     */
    @SuppressWarnings("unchecked")
    public static <B> B newBoundingBox(float[] bounds) {
        try {
            Class point = Class.forName("javax.vecmath.Point3d");
            java.lang.reflect.Constructor p = point.getConstructor(double.class, double.class, double.class);
            return (B) Class.forName("javax.media.j3d.BoundingBox").getConstructor(point, point).newInstance(
                    p.newInstance((double) bounds[0], (double) bounds[1], (double) bounds[2]),
                    p.newInstance((double) bounds[3], (double) bounds[4], (double) bounds[5]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
