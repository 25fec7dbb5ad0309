// Stand-in for the platform's federation data of an object: the ufid it was born with in another system.
package wt.ufid;

import java.io.Serializable;

public class FederatableInfo implements Serializable {
   private Ufid birthUfid;

   public static FederatableInfo newFederatableInfo() { return new FederatableInfo(); }

   public Ufid getBirthUfid() { return birthUfid; }

   public void setBirthUfid(Ufid birthUfid) { this.birthUfid = birthUfid; }
}
