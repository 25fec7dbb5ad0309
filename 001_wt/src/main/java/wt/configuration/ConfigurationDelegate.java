package wt.configuration;

import wt.fc.QueryResult;
import wt.util.WTException;

/**
 * Decides which member iterations leave a configuration when a structure is removed from it.
 */
public interface ConfigurationDelegate {

    /** Of the iterations (members of the spec's configuration), those not configured otherwise, which may be removed. */
    public QueryResult getUnconfiguredVersionsOf(BaselineConfigurationConfigSpec configSpec, QueryResult iterations) throws WTException;
}
