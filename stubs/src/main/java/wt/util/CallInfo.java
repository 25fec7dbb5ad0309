// Stand-in for the platform's record of the call a thread is serving, kept on a per-thread stack.
package wt.util;

import java.util.ArrayDeque;
import java.util.Deque;

public final class CallInfo {

    private static final ThreadLocal<Deque<CallInfo>> stack = ThreadLocal.withInitial(ArrayDeque::new);

    private final String type;
    private final long startNanos;
    private final Object context;
    private final String description;

    private CallInfo(String type, long startNanos, Object context, String description) {
        this.type = type;
        this.startNanos = startNanos;
        this.context = context;
        this.description = description;
    }

    public static CallInfo push(String type, long startNanos, Object context, String description) {
        CallInfo info = new CallInfo(type, startNanos, context, description);
        stack.get().push(info);
        return info;
    }

    public void pop() {
        stack.get().remove(this);
    }

    public String toString() {
        return type + " " + description;
    }
}
