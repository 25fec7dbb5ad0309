// Stand-in for the platform's role of a structure link that a build creates between built targets.
package wt.build;

import wt.fc.BinaryLink;
import wt.fc.Persistable;

public interface BuildableLink extends BuildableObject, BinaryLink {
   /** The object the link leads to (role B). */
   Persistable getPersistable();
}
