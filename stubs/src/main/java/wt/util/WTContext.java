// Stand-in for the platform's per-thread-group client context (locale, resources, owning frame or applet).
package wt.util;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one context per thread group in a shared map; lookups start at the thread-local group set
 * by setContextGroup or setContext, else the current thread's group, and climb to parent groups.
 * getContext creates a context for the current group when none is found; getContext(owner) matches
 * the owner by identity and falls back to that.
 */
public class WTContext {

    private static final Map<ThreadGroup, WTContext> contexts = new ConcurrentHashMap<>();
    private static final ThreadLocal<ThreadGroup> contextGroup = new ThreadLocal<>();

    private final ThreadGroup threadGroup;
    private final Object owner;
    private Locale locale = Locale.getDefault();
    private final Map<Object, Object> values = new ConcurrentHashMap<>();

    private WTContext(ThreadGroup threadGroup, Object owner) {
        this.threadGroup = threadGroup;
        this.owner = owner;
    }

    private static ThreadGroup currentGroup() {
        ThreadGroup g = contextGroup.get();
        return g != null ? g : Thread.currentThread().getThreadGroup();
    }

    public static void init(String[] args) {
        init((Object) null);
    }

    public static void init(Object owner) {
        ThreadGroup g = currentGroup();
        contexts.putIfAbsent(g, new WTContext(g, owner));
    }

    /** The context of the current thread group or of a parent group, if any. */
    public static WTContext findContext() {
        for (ThreadGroup g = currentGroup(); g != null; g = g.getParent()) {
            WTContext c = contexts.get(g);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public static WTContext getContext() {
        WTContext c = findContext();
        if (c == null) {
            init((Object) null);
            c = contexts.get(currentGroup());
        }
        return c;
    }

    public static WTContext getContext(ThreadGroup group) {
        return contexts.get(group);
    }

    public static WTContext getContext(Object owner) {
        for (WTContext c : contexts.values()) {
            if (c.owner == owner) {
                return c;
            }
        }
        return getContext();
    }

    public static ThreadGroup getContextGroup() {
        return contextGroup.get();
    }

    public static void setContextGroup(ThreadGroup group) {
        contextGroup.set(group);
    }

    public static void setContext(Object owner) {
        WTContext c = owner == null ? null : getContext(owner);
        contextGroup.set(c == null ? null : c.threadGroup);
    }

    public void destroy() {
        contexts.remove(threadGroup);
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The applet context when the context belongs to an applet, else null. */
    public java.applet.AppletContext getAppletContext() {
        return owner instanceof java.applet.Applet ? ((java.applet.Applet) owner).getAppletContext() : null;
    }

    /** The applet's code base, or the server codebase of the site properties. */
    public java.net.URL getCodeBase() {
        try {
            return owner instanceof java.applet.Applet ? ((java.applet.Applet) owner).getCodeBase() : WTProperties.getServerCodebase();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Keeps a value (such as the client's help system) for the context's users. */
    public void put(Object key, Object value) {
        values.put(key, value);
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public InputStream getResourceAsStream(String name) {
        return WTContext.class.getClassLoader().getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
    }
}
