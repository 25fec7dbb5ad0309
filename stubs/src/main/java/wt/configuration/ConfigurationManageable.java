// Kept in stubs, not 001_wt, because the platform's part stand-in implements it.
package wt.configuration;

import wt.vc.baseline.Baselineable;

/**
 * An iteration that can be a member of a configuration (a BaselineConfigurationVersion), at
 * most one iteration of each master.
 */
public interface ConfigurationManageable extends Baselineable {
}
