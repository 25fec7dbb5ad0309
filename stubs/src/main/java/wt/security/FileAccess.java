// Stand-in for the platform's privileged access to the client's local files (asks the user, with a reason, where a sandbox needs it).
package wt.security;

import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileAccess {

    private String reason;

    public static FileAccess getFileAccess(Frame parent) {
        return new FileAccess();
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean exists(File file) {
        return file.exists();
    }

    public boolean mkdirs(File dir) {
        return dir.mkdirs();
    }

    public boolean canWrite(File file) {
        return file.canWrite();
    }

    public FileOutputStream getFileOutputStream(File file) throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
