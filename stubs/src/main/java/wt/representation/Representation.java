// Stand-in for the platform's representation (viewable) of an object.
package wt.representation;

import wt.fc.Persistable;

public interface Representation extends Persistable {

    /** The bounds as lower x, y, z then upper x, y, z. */
    float[] getBoundingBox();

    /** The bounds as a 3D bounding box (typed by the caller: the stand-in does not depend on the 3D library). */
    <B> B getBoundingBoxObject();

    /** The boxes of the parts, an array of 3D bounding boxes. */
    <B> B getOctree();
}
