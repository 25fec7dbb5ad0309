// Stand-in for the platform's version data of a versioned object.
package wt.vc;

import java.io.Serializable;

public class VersionInfo implements Serializable {
   private VersionIdentifier identifier;

   public static VersionInfo newVersionInfo(VersionIdentifier identifier) {
      VersionInfo info = new VersionInfo();
      info.identifier = identifier;
      return info;
   }

   public VersionIdentifier getIdentifier() { return identifier; }

   public void setIdentifier(VersionIdentifier identifier) { this.identifier = identifier; }
}
