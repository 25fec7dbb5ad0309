package wt.configuration;

/**
 * Links a BaselineConfigurationOverride to the iteration it puts in place (pathOverride).
 */
public class BaselineableConfigOverride extends _BaselineableConfigOverride {

    static final long serialVersionUID = 1L;
}
