package wt.configuration;

import wt.util.WTException;
import wt.vc.baseline.BaselineMember;

/**
 * Keeps the members of configurations: one iteration of each master.
 */
public interface ConfigurationService {

    /** Whether the iteration's type may be added to the configuration; when not and throwIfInvalid, says why. */
    public boolean validateTypeForAddToConfiguration(BaselineConfigurationVersion configuration, ConfigurationManageable iteration,
            boolean throwIfInvalid) throws WTException;

    public BaselineMember add(BaselineConfigurationVersion configuration, ConfigurationManageable iteration) throws WTException;

    /** The member link now holds the iteration in place of another iteration of its master. */
    public BaselineMember replace(BaselineConfigurationVersion configuration, ConfigurationManageable iteration, BaselineMember member)
            throws WTException;

    public void remove(BaselineConfigurationVersion configuration, BaselineMember member) throws WTException;
}
