// Stand-in for the platform's installer of the socket factory used by remote calls; calls here stay in the process.
package wt.util;

public final class WrappedRMISocketFactory {

    private WrappedRMISocketFactory() {
    }

    /** Remote calls run in this process, so no sockets are wrapped. */
    public static void install(int timeout, boolean verbose) {
    }
}
