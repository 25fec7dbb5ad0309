// Stand-in for the platform's file in a vault mount; here a file of the local file system.
package wt.objectstorage;

import java.io.File;

public class ContentFile {

    private final File file;

    public ContentFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean exists() {
        return file.exists();
    }

    public long getUsableSpace() {
        return file.getUsableSpace();
    }

    public long getTotalSpace() {
        return file.getTotalSpace();
    }

    public boolean delete() {
        return file.delete();
    }

    public String toString() {
        return file.getPath();
    }
}
