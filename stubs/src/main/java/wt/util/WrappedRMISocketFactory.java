// Stand-in for the platform's installer of the socket factory used by remote calls; calls here stay in the process.
package wt.util;

public final class WrappedRMISocketFactory {

    private static volatile boolean installed;

    private WrappedRMISocketFactory() {
    }

    public static void install(int timeout, boolean verbose) {
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }
}
