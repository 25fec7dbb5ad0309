// Stand-in for the platform's placement of a used model item in its parent: a 4x4 transformation matrix.
package wt.epm.modelitems;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

public class Orientation implements Serializable {
   private static final long serialVersionUID = 1L;
   private final Matrix4d matrix;

   public Orientation(Matrix4d matrix) { this.matrix = new Matrix4d(matrix); }

   public Matrix4d toMatrix4d() { return new Matrix4d(matrix); }
}
