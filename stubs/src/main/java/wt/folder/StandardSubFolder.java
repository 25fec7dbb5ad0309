// Stand-in for the platform's folder below a cabinet: named, kept in its parent folder.
package wt.folder;

import wt.fc.Item;
import wt.util.WTException;

public class StandardSubFolder extends Item implements SubFolder, Foldered {
    private static final long serialVersionUID = 1;

    private String name;
    private FolderingInfo folderingInfo;

    /** A folder named so in the parent (a saved cabinet or subfolder). */
    public static StandardSubFolder newStandardSubFolder(String name, Folder parent) throws WTException {
        StandardSubFolder folder = new StandardSubFolder();
        folder.name = name;
        folder.folderingInfo = FolderHelper.locationIn(parent);
        return folder;
    }

    public String getName() {
        return name;
    }

    public FolderingInfo getFolderingInfo() {
        return folderingInfo;
    }

    public void setFolderingInfo(FolderingInfo folderingInfo) {
        this.folderingInfo = folderingInfo;
    }

    public String getFolderPath() {
        return Foldered.super.getFolderPath();
    }

    public String getContainerName() {
        Cabinet cabinet = getCabinet() == null ? null : (Cabinet) getCabinet().getObject();
        return cabinet == null ? null : cabinet.getContainerName();
    }

    public String getIdentity() {
        return getFolderPath();
    }
}
