// Stand-in for the platform's writer of a vault file.
package wt.objectstorage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import wt.objectstorage.exception.ObjectStorageException;

public class ContentFileWriter {

    private final ContentFile file;

    ContentFileWriter(ContentFile file) {
        this.file = file;
    }

    /** Writes the stream to the file, making its directory; the backup names the file's place. */
    public void storeStream(InputStream in, Object backup) throws ObjectStorageException, IOException {
        try {
            Files.createDirectories(file.getFile().getAbsoluteFile().getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(file.getFile().toPath())) {
                in.transferTo(out);
            }
        } catch (SecurityException e) {
            throw new ObjectStorageException("Cannot write " + file, e);
        }
    }
}
