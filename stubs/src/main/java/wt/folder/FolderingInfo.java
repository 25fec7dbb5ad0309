// Stand-in for the platform's record of where a foldered object is kept: its cabinet and its parent folder.
package wt.folder;

import java.io.Serializable;

public class FolderingInfo implements Serializable {
    private static final long serialVersionUID = 1;

    private final CabinetReference cabinet;
    private final SubFolderReference parentFolder;

    public FolderingInfo(CabinetReference cabinet, SubFolderReference parentFolder) {
        this.cabinet = cabinet;
        this.parentFolder = parentFolder;
    }

    public CabinetReference getCabinet() {
        return cabinet;
    }

    /** The folder below the cabinet that holds the object, or null when the cabinet holds it. */
    public SubFolderReference getParentFolder() {
        return parentFolder;
    }
}
