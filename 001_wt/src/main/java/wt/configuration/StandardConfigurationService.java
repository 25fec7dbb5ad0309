/*
 * Keeps configuration members as BaselineMember links. add first asks
 * ConfigurationHelper.getMemberLinks whether the master already has a member and refuses a second
 * one. replace repoints an existing link to a new iteration, and remove deletes a link.
 * validateTypeForAddToConfiguration accepts only persisted iterations that are not working copies.
 */
package wt.configuration;

import wt.fc.PersistenceHelper;
import wt.services.StandardManager;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.baseline.BaselineMember;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * The configuration service: a configuration holds at most one iteration of a master; working
 * copies are never members.
 */
public class StandardConfigurationService extends StandardManager implements ConfigurationService {

    static final long serialVersionUID = 1L;
    private static final String RESOURCE = "wt.configuration.configurationResource";

    public static StandardConfigurationService newStandardConfigurationService() throws WTException {
        StandardConfigurationService instance = new StandardConfigurationService();
        // initialize sets up the manager, so instances should come from this factory rather than
        // the bare constructor.
        instance.initialize();
        return instance;
    }

    public boolean validateTypeForAddToConfiguration(BaselineConfigurationVersion configuration, ConfigurationManageable iteration,
            boolean throwIfInvalid) throws WTException {
        // An iteration that is persisted and not Workable passes; a Workable iteration passes only
        // when it is not a working copy.
        boolean valid = PersistenceHelper.isPersistent(iteration)
                && !(iteration instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable)iteration));
        // The message is key "2" of the resource, naming the iteration's class.
        if (!valid && throwIfInvalid)
            throw new WTException(RESOURCE, "2", new Object[] { iteration.getClass().getName() });
        return valid;
    }

    public BaselineMember add(BaselineConfigurationVersion configuration, ConfigurationManageable iteration) throws WTException {
        // Example: if the configuration holds A.1 of master A, adding A.2 throws key "0" with A's
        // number; replace is the way to change it.
        if (ConfigurationHelper.getMemberLinks(configuration, iteration.getMaster()).size() > 0)
            throw new WTException(RESOURCE, "0", new Object[] { iteration.getMaster().getNumber() });
        return (BaselineMember)PersistenceHelper.manager.save(BaselineMember.newBaselineMember(configuration, iteration));
    }

    public BaselineMember replace(BaselineConfigurationVersion configuration, ConfigurationManageable iteration, BaselineMember member)
            throws WTException {
        try {
            member.setBaselineable(iteration);
        } catch (WTPropertyVetoException e) {
            throw new WTException(e);
        }
        // modify stores the changed role on the existing link, so the link keeps its identity.
        return (BaselineMember)PersistenceHelper.manager.modify(member);
    }

    public void remove(BaselineConfigurationVersion configuration, BaselineMember member) throws WTException {
        // Only the member link is deleted; the configuration argument is not read.
        PersistenceHelper.manager.delete(member);
    }
}
