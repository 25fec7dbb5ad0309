// Stand-in for the platform's storage manager of one mount type; here files of the local file system.
package wt.objectstorage;

import java.io.File;

public class ContentManager {

    private final String mountType;

    ContentManager(String mountType) {
        this.mountType = mountType;
    }

    public String getMountType() {
        return mountType;
    }

    public ContentFile createNewFile(String path) {
        return new ContentFile(new File(path));
    }

    public ContentFileWriter getContentFileWriter(ContentFile file) {
        return new ContentFileWriter(file);
    }
}
