// Stand-in for the platform's timer of calls into the server.
package wt.util;

import java.util.concurrent.atomic.AtomicLong;

public class CallRegistrar {

    private final AtomicLong calls = new AtomicLong();
    private final AtomicLong totalNanos = new AtomicLong();

    public long startCallNanos() {
        calls.incrementAndGet();
        return System.nanoTime();
    }

    /** The time since the start; added to the total. */
    public long endCallNanos(long startNanos) {
        long elapsed = System.nanoTime() - startNanos;
        totalNanos.addAndGet(elapsed);
        return elapsed;
    }
}
