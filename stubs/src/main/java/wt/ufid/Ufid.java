// Stand-in for the platform's federation identifier: names an object across exporting and importing systems.
package wt.ufid;

import java.io.Serializable;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;

public class Ufid implements Serializable {
   private final String image;

   public Ufid(String image) { this.image = image; }

   /** The ufid an object has in this system: its object identifier. */
   public static Ufid of(Persistable object) { return new Ufid(PersistenceHelper.getObjectIdentifier(object).toString()); }

   public String toString() { return image; }

   public boolean equals(Object o) { return o instanceof Ufid && image.equals(((Ufid) o).image); }

   public int hashCode() { return image.hashCode(); }
}
