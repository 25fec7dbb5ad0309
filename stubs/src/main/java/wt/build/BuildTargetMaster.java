// Stand-in for the platform's role of the master of a build target.
package wt.build;

import wt.vc.Mastered;

public interface BuildTargetMaster extends Mastered {
}
