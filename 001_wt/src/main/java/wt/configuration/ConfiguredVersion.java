package wt.configuration;

import wt.vc.Iterated;

/**
 * A version made for one configuration (role B of a CMCV link from its master).
 */
public interface ConfiguredVersion extends Iterated {
}
