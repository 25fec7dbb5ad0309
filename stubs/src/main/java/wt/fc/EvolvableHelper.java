// Stand-in for the platform's helper that notes when an object was read from an older stored layout.
package wt.fc;

public final class EvolvableHelper {

    private static final ThreadLocal<Integer> requests = ThreadLocal.withInitial(() -> 0);

    private EvolvableHelper() {
    }

    /** Notes that the object just read should be written again in the current layout. */
    public static void requestRewriteOfEvolvedBlobbedObject() {
        requests.set(requests.get() + 1);
    }

    /** How many rewrites this thread requested. */
    public static int getRewriteRequests() {
        return requests.get();
    }
}
