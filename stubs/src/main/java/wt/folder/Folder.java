// Stand-in for the platform's folder, a persistent container that holds foldered objects.
package wt.folder;

import wt.fc.Persistable;

public interface Folder extends Persistable {
}
