// Stand-in for the platform's one-off version data of a one-off versioned object.
package wt.vc;

import java.io.Serializable;

public class OneOffVersionInfo implements Serializable {
   private OneOffVersionIdentifier identifier;

   public OneOffVersionIdentifier getIdentifier() { return identifier; }

   public void setIdentifier(OneOffVersionIdentifier identifier) { this.identifier = identifier; }
}
