// Stand-in for the platform's constants of uploads to a replica cache.
package wt.fv.uploadtocache;

public final class UploadToCacheConstants {

    /** The chaptered content reader used when a download names none. */
    public static final String DEFAULT_DELEGATE_NAME = "wt.fv.ZipChapteredContentReadWriteDelegate";

    private UploadToCacheConstants() {
    }
}
