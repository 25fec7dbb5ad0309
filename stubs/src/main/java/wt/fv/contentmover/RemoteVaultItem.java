// Stand-in for the platform's access to a stored item of another site; the stand-in's sites share its mounts.
package wt.fv.contentmover;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import wt.fv.StoredItem;
import wt.util.WTException;

public class RemoteVaultItem {

    private final StoredItem item;

    public RemoteVaultItem(StoredItem item) {
        this.item = item;
    }

    public InputStream retrieveStream() throws WTException {
        try {
            return new FileInputStream(new LocalVaultItem(item).getStoredItemFile().getFile());
        } catch (IOException e) {
            throw new WTException(e);
        }
    }
}
