// Stand-in for the platform's reference to a folder below a cabinet.
package wt.folder;

import wt.fc.ObjectReference;

public class SubFolderReference extends ObjectReference {
    private static final long serialVersionUID = 1;
}
