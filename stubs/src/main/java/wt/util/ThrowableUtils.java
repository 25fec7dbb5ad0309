// Stand-in for the platform's helpers over exceptions.
package wt.util;

import java.lang.reflect.InvocationTargetException;

public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    public static Throwable getRootCause(Throwable t) {
        while (t != null && t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    /** Rethrows a VirtualMachineError found in the chain; otherwise returns the exception, unwrapped from InvocationTargetException. */
    public static Throwable unwrapAndRethrowVirtualMachineErrors(Throwable t) {
        while (t instanceof InvocationTargetException && t.getCause() != null) {
            t = t.getCause();
        }
        for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c instanceof VirtualMachineError) {
                throw (VirtualMachineError) c;
            }
        }
        return t;
    }
}
