package wt.epm;

import java.io.Serializable;
import java.util.Vector;

/**
 * The box extents of a CAD document's geometry: two opposite corners, each as its x, y and z
 * (Double), the lower corner a and the upper corner b.
 */
public class EPMBoxExtents implements Serializable {
   static final long serialVersionUID = 1;

   private Vector axyz;
   private Vector bxyz;

   public static EPMBoxExtents newEPMBoxExtents(Vector axyz, Vector bxyz) {
      EPMBoxExtents extents = new EPMBoxExtents();
      extents.axyz = axyz;
      extents.bxyz = bxyz;
      return extents;
   }

   public Vector getAxyz() {
      return axyz;
   }

   public Vector getBxyz() {
      return bxyz;
   }
}
