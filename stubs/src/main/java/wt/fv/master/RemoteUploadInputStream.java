// Stand-in for the platform's pull of another site's content into this site's cache vault (wt.fv.master.cacheFolder).
package wt.fv.master;

import java.io.IOException;
import java.io.InputStream;

import wt.fc.PersistenceHelper;
import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fv.FvFolder;
import wt.fv.StoredItem;
import wt.fv.contentmover.LocalVaultItem;
import wt.objectstorage.ContentManagerFactory;
import wt.query.QuerySpec;
import wt.util.WTException;

public class RemoteUploadInputStream {

    private final InputStream in;
    private final Persistable content;

    public RemoteUploadInputStream(InputStream in, Persistable content) {
        this.in = in;
        this.content = content;
    }

    /** Stores the stream in the first master folder and returns the local item; null without one. */
    public StoredItem remotePullAndStoreStream() throws WTException {
        QueryResult folders = PersistenceHelper.manager.find(new QuerySpec(FvFolder.class));
        if (!folders.hasMoreElements()) {
            return null;
        }
        StoredItem item = new StoredItem();
        item.setFolder((FvFolder) folders.nextElement());
        item.setFileName(Long.toString(PersistenceHelper.getObjectIdentifier(content).getId()));
        try {
            ContentManagerFactory.getContentManager(null).getContentFileWriter(new LocalVaultItem(item).getStoredItemFile()).storeStream(in, null);
        } catch (IOException | wt.objectstorage.exception.ObjectStorageException e) {
            throw new WTException(e);
        }
        return (StoredItem) PersistenceHelper.manager.save(item);
    }
}
