/*
 * Tests ConfigurationVisitor against a baseline configuration version, using the standard
 * configuration service implementation that ServiceFactory gives for the service interface. The
 * first test visits two iterations of one part master with separate visitors and expects only the
 * later one as a member. Adding the earlier one through the service must then fail with a message
 * naming the master number. The second test visits a root and then the same child twice with one
 * visitor, and expects a single member for the child's master.
 */
package wt.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.services.ServiceFactory;
import wt.util.WTException;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.LatestConfigSpec;

/** Navigating a structure into a configuration keeps one iteration per master: a later one replaces the member. */
class ConfigurationVisitorTest {

    /**
     * Saves a new iteration of the given master; two calls on one master give the two iterations
     * first and second.
     */
    static WTPart of(WTPartMaster master) throws Exception {
        WTPart part = new WTPart();
        part.setMaster(master);
        return (WTPart) PersistenceHelper.manager.save(part);
    }

    @Test
    void visitedIterationsBecomeTheConfigurationsMembers() throws Exception {
        ConfigurationService service = (ConfigurationService) ServiceFactory.getService(ConfigurationService.class);
        // The visitor takes the implementation rather than the interface, so it is got through
        // getManagerImpl.
        StandardConfigurationService impl = (StandardConfigurationService) ServiceFactory.getManagerImpl(service);
        WTPartMaster master = (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("CFG-1", "Frame"));
        WTPart first = of(master);
        WTPart second = of(master);
        BaselineConfigurationVersion configuration = (BaselineConfigurationVersion) PersistenceHelper.manager
                .save(BaselineConfigurationVersion.newBaselineConfigurationVersion("Config 1"));

        // A top-level visit passes no parent and no link, depth 0 and false for the last flag.
        new ConfigurationVisitor(configuration, new LatestConfigSpec(), impl).visit(null, null, first, 0, false);
        new ConfigurationVisitor(configuration, new LatestConfigSpec(), impl).visit(null, null, second, 0, false);

        // There is one member link for the master, and it holds the second iteration, which
        // replaced the first.
        QueryResult members = ConfigurationHelper.getMemberLinks(configuration, master);
        assertEquals(1, members.size());
        assertEquals(second, ((BaselineMember) members.nextElement()).getBaselineable());
        // The service's refusal names the master number, here CFG-1.
        assertEquals("A version of CFG-1 is already in the configuration.",
                assertThrows(WTException.class, () -> service.add(configuration, first)).getLocalizedMessage());
    }

    @Test
    void anIterationMetTwiceInOneNavigationIsAddedOnce() throws Exception {
        ConfigurationService service = (ConfigurationService) ServiceFactory.getService(ConfigurationService.class);
        StandardConfigurationService impl = (StandardConfigurationService) ServiceFactory.getManagerImpl(service);
        WTPart root = of((WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("CFG-2", "Frame")));
        WTPartMaster boltMaster = (WTPartMaster) PersistenceHelper.manager.save(WTPartMaster.newWTPartMaster("CFG-3", "Bolt"));
        WTPart bolt = of(boltMaster);
        BaselineConfigurationVersion configuration = (BaselineConfigurationVersion) PersistenceHelper.manager
                .save(BaselineConfigurationVersion.newBaselineConfigurationVersion("Config 2"));

        ConfigurationVisitor visitor = new ConfigurationVisitor(configuration, new LatestConfigSpec(), impl);
        visitor.visit(null, null, root, 0, false);
        // bolt is visited with root as its parent at depth 1; the repeat visit on the next line
        // must add no second member.
        visitor.visit(root, null, bolt, 1, false);
        visitor.visit(root, null, bolt, 1, false);

        assertEquals(1, ConfigurationHelper.getMemberLinks(configuration, boltMaster).size());
    }
}
