package wt.epm.structure;

import java.io.Serializable;

import javax.vecmath.Matrix4d;

/** The placement of a member in its assembly: a 4x4 transformation matrix. */
public class Transform implements Serializable {
    static final long serialVersionUID = 1;

    private final Matrix4d matrix;

    public Transform(Matrix4d matrix) {
        this.matrix = new Matrix4d(matrix);
    }

    /** A copy of the matrix. */
    public Matrix4d toMatrix4d() {
        return new Matrix4d(matrix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transform && matrix.equals(((Transform) o).matrix);
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}
