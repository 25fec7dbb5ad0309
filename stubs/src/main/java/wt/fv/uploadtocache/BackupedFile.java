// Stand-in for the platform's file kept under a storage root, by mount type and name.
package wt.fv.uploadtocache;

import java.io.File;

import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentManagerFactory;

public class BackupedFile {

    private final String mountType;
    private final String root;
    private final String name;

    public BackupedFile(String mountType, String root, String name) {
        this.mountType = mountType;
        this.root = root != null ? root : System.getProperty("java.io.tmpdir");
        this.name = name;
    }

    public ContentFile getFirstContentFile() {
        return ContentManagerFactory.getContentManager(mountType).createNewFile(new File(root, name.replace(':', '_')).getPath());
    }
}
