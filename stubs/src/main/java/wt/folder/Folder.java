// Stand-in for the platform's folder, a persistent container that holds foldered objects.
package wt.folder;

import wt.fc.Persistable;

public interface Folder extends Persistable {

    String getName();

    /** The path of the folder from its cabinet, e.g. "/Default/Changes". */
    String getFolderPath();

    /** The name of the container the folder is kept in. */
    String getContainerName();
}
