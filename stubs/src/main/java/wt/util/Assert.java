// Stand-in for the platform's runtime checks of arguments.
package wt.util;

public final class Assert {

    private Assert() {
    }

    public static void NON_NULL(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null");
        }
    }
}
