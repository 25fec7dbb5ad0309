// Stand-in for the platform's per-thread context of one server method call: a map of values plus call settings.
package wt.method;

import java.util.HashMap;
import java.util.Map;

public class MethodContext {

    private static final ThreadLocal<MethodContext> CURRENT = new ThreadLocal<>();
    private static final Map<Thread, MethodContext> BY_THREAD = new HashMap<>();

    private final Map<Object, Object> values = new HashMap<>();
    private final String name;
    private final Object connection;
    private final Thread thread;
    private int notAuthorizedAuditDisabled;

    /** Registers the new context as the current thread's until unregister(). */
    public MethodContext(String name, Object connection) {
        this.name = name;
        this.connection = connection;
        this.thread = Thread.currentThread();
        CURRENT.set(this);
        synchronized (BY_THREAD) {
            BY_THREAD.put(thread, this);
        }
    }

    /** The current thread's context; throws MethodServerException when it has none. */
    public static MethodContext getContext() {
        MethodContext context = CURRENT.get();
        if (context == null) {
            throw new MethodServerException("No method context for thread " + Thread.currentThread().getName());
        }
        return context;
    }

    /** The thread's context, or null. */
    public static MethodContext getContext(Thread thread) {
        synchronized (BY_THREAD) {
            return BY_THREAD.get(thread);
        }
    }

    public void unregister() {
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
        synchronized (BY_THREAD) {
            BY_THREAD.remove(thread, this);
        }
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public Object put(Object key, Object value) {
        return values.put(key, value);
    }

    public Object remove(Object key) {
        return values.remove(key);
    }

    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    /** The connection the context was made with; without one, a connection to the in-memory store. */
    public Object getConnection() {
        return connection != null ? connection : new wt.pom.WTConnection(null);
    }

    /** Feedback for the calling client; the client is this process, so it is printed. */
    public void sendFeedback(Object feedback) {
        System.out.println(feedback);
    }

    public void disableNotAuthorizedAudit() {
        notAuthorizedAuditDisabled++;
    }

    public void reenableNotAuthorizedAudit() {
        if (notAuthorizedAuditDisabled > 0) {
            notAuthorizedAuditDisabled--;
        }
    }

    public boolean isNotAuthorizedAuditEnabled() {
        return notAuthorizedAuditDisabled == 0;
    }

    @Override
    public String toString() {
        return "MethodContext[" + name + "]";
    }
}
