// Stand-in for the platform's access to a stored item's file in a vault mount of this host.
package wt.fv.contentmover;

import java.io.File;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fv.FvMount;
import wt.fv.StoredItem;
import wt.objectstorage.ContentFile;
import wt.query.QuerySpec;
import wt.util.WTException;

public class LocalVaultItem {

    private final StoredItem item;

    public LocalVaultItem(StoredItem item) {
        this.item = item;
    }

    /** The item's file under the first mount of its folder. */
    public ContentFile getStoredItemFile() throws WTException {
        QueryResult mounts = PersistenceHelper.manager.find(new QuerySpec(FvMount.class));
        while (mounts.hasMoreElements()) {
            FvMount mount = (FvMount) mounts.nextElement();
            if (PersistenceHelper.isEquivalent(mount.getFolder(), item.getFolder())) {
                return new ContentFile(new File(mount.getPath(), item.getFileName()));
            }
        }
        throw new WTException("No mount of folder " + item.getFolder().getName());
    }
}
