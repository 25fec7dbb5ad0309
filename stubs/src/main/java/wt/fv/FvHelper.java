// Stand-in for the platform's file vault helper: the file vault service.
package wt.fv;

public class FvHelper {

    public static final FvService service = new StandardFvService();

    /** A transfer speed for the log: bytes per second as B/s, KB/s or MB/s. */
    public static String formatDownloadSpeed(double bytesPerSec) {
        return bytesPerSec >= 1 << 20 ? String.format("%.2f MB/s", bytesPerSec / (1 << 20))
                : bytesPerSec >= 1 << 10 ? String.format("%.2f KB/s", bytesPerSec / (1 << 10)) : String.format("%.0f B/s", bytesPerSec);
    }
}
