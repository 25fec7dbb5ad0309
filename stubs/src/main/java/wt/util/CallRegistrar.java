// Stand-in for the platform's timer of calls into the server.
package wt.util;

public class CallRegistrar {

    public long startCallNanos() {
        return System.nanoTime();
    }

    /** The time since the start. */
    public long endCallNanos(long startNanos) {
        return System.nanoTime() - startNanos;
    }
}
