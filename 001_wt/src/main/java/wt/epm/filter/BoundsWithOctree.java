package wt.epm.filter;

import java.io.Serializable;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.Bounds;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * 3D bounds of a representation, with the boxes of its parts (the octree, may be null), placed by
 * a transform. The spatial filter compares a target (the filter's box, sphere or proximity bounds)
 * with the bounds of each occurrence: contains when every corner of the occurrence (of each part
 * box, when there are parts) lies in the target, intersects when the occurrence or one of its part
 * boxes meets it. Bounds that are unknown (null) are neither contained nor intersected.
 */
public class BoundsWithOctree implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Bounds bounds;
    private final BoundingBox[] octree;
    private Matrix4d transform;

    public BoundsWithOctree(Bounds bounds, BoundingBox[] octree, Matrix4d transform) {
        this.bounds = bounds;
        this.octree = octree;
        this.transform = transform;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public BoundingBox[] getOctree() {
        return octree;
    }

    public Matrix4d getTransform() {
        return transform;
    }

    public void setTransform(Matrix4d transform) {
        this.transform = transform;
    }

    /** The same bounds moved by the transform into the root's space, with no transform left. */
    public BoundsWithOctree reposition() {
        if (transform == null || bounds == null)
            return new BoundsWithOctree(bounds, octree, null);
        Transform3D t = new Transform3D(transform);
        Bounds moved = (Bounds) bounds.clone();
        moved.transform(t);
        BoundingBox[] parts = null;
        if (octree != null) {
            parts = new BoundingBox[octree.length];
            for (int i = 0; i < octree.length; i++) {
                parts[i] = (BoundingBox) octree[i].clone();
                parts[i].transform(t);
            }
        }
        return new BoundsWithOctree(moved, parts, null);
    }

    public boolean contains(BoundsWithOctree child) {
        BoundsWithOctree placed = child.reposition();
        if (placed.bounds == null)
            return false;
        if (placed.octree == null)
            return containsCorners(new BoundingBox(placed.bounds));
        for (BoundingBox part : placed.octree)
            if (!containsCorners(part))
                return false;
        return true;
    }

    public boolean intersects(BoundsWithOctree child) {
        BoundsWithOctree placed = child.reposition();
        if (placed.bounds == null || !bounds.intersect(placed.bounds))
            return false;
        if (placed.octree == null)
            return true;
        for (BoundingBox part : placed.octree)
            if (bounds.intersect(part))
                return true;
        return false;
    }

    private boolean containsCorners(BoundingBox box) {
        Point3d lower = new Point3d(), upper = new Point3d();
        box.getLower(lower);
        box.getUpper(upper);
        for (int i = 0; i < 8; i++) {
            Point3d corner = new Point3d((i & 1) == 0 ? lower.x : upper.x, (i & 2) == 0 ? lower.y : upper.y, (i & 4) == 0 ? lower.z : upper.z);
            if (!bounds.intersect(corner))
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "bounds=" + bounds + ", parts=" + (octree == null ? 0 : octree.length) + ", transform=" + transform;
    }
}
