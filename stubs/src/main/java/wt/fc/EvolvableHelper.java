// Stand-in for the platform's helper that notes when an object was read from an older stored layout.
package wt.fc;

public final class EvolvableHelper {

    private EvolvableHelper() {
    }

    /** Asks that the object just read be written again in the current layout; the in-memory store keeps objects, not blobs, so there is nothing to rewrite. */
    public static void requestRewriteOfEvolvedBlobbedObject() {
    }
}
