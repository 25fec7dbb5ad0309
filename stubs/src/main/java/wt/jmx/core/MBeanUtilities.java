// Stand-in for the platform's management bean utilities.
package wt.jmx.core;

import java.io.IOException;

import wt.util.WTProperties;

public class MBeanUtilities {

    /** The properties that configure management beans and caches: the local properties. */
    public static WTProperties getProperties() {
        try {
            return WTProperties.getLocalProperties();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The trimmed string, or the default when it is null or blank. */
    public static String cleanupString(String s, String defaultValue) {
        if (s == null || s.trim().isEmpty()) {
            return defaultValue;
        }
        return s.trim();
    }

    /** The thread's name and id followed by its stack frames. */
    public static String[] getThreadInfoAsStringArray(long threadId, Thread thread) {
        StackTraceElement[] stack = thread.getStackTrace();
        String[] lines = new String[stack.length + 1];
        lines[0] = thread.getName() + " (id " + threadId + ")";
        for (int i = 0; i < stack.length; i++) {
            lines[i + 1] = "at " + stack[i];
        }
        return lines;
    }
}
