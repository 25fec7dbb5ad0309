// Stand-in for the platform's work package settings (wt.workpackage.fullWithIncrementalManifest).
package com.ptc.windchill.classproxy;

public class WorkPackageClassProxyFoundation {

    /** A full delivery that still lists, as new, what an earlier delivery sent. */
    public static boolean isFullWithIncrementalManifestEnabled() {
        return Boolean.getBoolean("wt.workpackage.fullWithIncrementalManifest");
    }
}
