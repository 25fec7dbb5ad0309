package wt.configuration;

/**
 * The iteration (pathOverride) a path occurrence has in a configuration in place of the one the
 * configuration holds for its master.
 */
public class BaselineConfigurationOverride extends _BaselineConfigurationOverride {

    static final long serialVersionUID = 1L;
}
