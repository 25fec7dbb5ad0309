// Stand-in for the platform's content stored as a file in a vault folder (of this site or another).
package wt.fv;

import wt.fc.WTObject;
import wt.fv.master.ReplicatedItem;

public class StoredItem extends WTObject {

    private static final long serialVersionUID = 1L;

    private FileFolder folder;
    private String fileName;
    private ReplicatedItem localReplica;

    public FileFolder getFolder() {
        return folder;
    }

    public void setFolder(FileFolder folder) {
        this.folder = folder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Stored in a folder of a master vault (the stand-in's own site). */
    public boolean isLocal() {
        return folder instanceof FvFolder;
    }

    /** The replica of this item kept at this site, or null. */
    public ReplicatedItem findLocalReplicatedItem() {
        return localReplica;
    }

    public void setLocalReplicatedItem(ReplicatedItem replica) {
        this.localReplica = replica;
    }
}
