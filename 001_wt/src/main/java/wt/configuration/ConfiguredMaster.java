package wt.configuration;

import wt.vc.Mastered;

/**
 * The master of configuration-specific versions (role A of a CMCV link).
 */
public interface ConfiguredMaster extends Mastered {
}
