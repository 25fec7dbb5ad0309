package wt.build;

import wt.vc.Mastered;

/**
 * The master of a build source; builds by master take the latest iteration of each source.
 */
public interface BuildSourceMaster extends Mastered {
}
