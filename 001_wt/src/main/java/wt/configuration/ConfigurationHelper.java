/*
 * Finds a configuration's member links by master. The multi-master lookup navigates every member
 * link of the configuration and keeps those whose iteration's master is among the wanted masters.
 * The single-master form wraps its master in a one-element result and delegates.
 * StandardConfigurationService.add relies on this lookup to keep at most one iteration per master.
 */
package wt.configuration;

import java.util.HashSet;
import java.util.Set;

import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.util.WTException;
import wt.vc.Mastered;
import wt.vc.baseline.BaselineMember;

/**
 * Reads configurations: their member links, and the config spec that selects their members.
 */
public class ConfigurationHelper {

    /**
     * A new spec bound to the configuration is built on each call; nothing is cached.
     */
    public static BaselineConfigurationConfigSpec getConfigSpecForConfiguration(BaselineConfigurationVersion configuration) {
        return new BaselineConfigurationConfigSpec(configuration);
    }

    /** The configuration's member link for the master's iteration (none or one). */
    public static QueryResult getMemberLinks(BaselineConfigurationVersion configuration, Mastered master) throws WTException {
        ObjectVector masters = new ObjectVector();
        masters.addElement(master);
        return getMemberLinks(configuration, new QueryResult(masters));
    }

    /** The configuration's member links for iterations of the masters. */
    public static QueryResult getMemberLinks(BaselineConfigurationVersion configuration, QueryResult masters) throws WTException {
        // Masters are matched by object identifier, not object identity, so different in-memory
        // copies of one master still match.
        Set<Object> wanted = new HashSet<Object>();
        while (masters.hasMoreElements())
            wanted.add(PersistenceHelper.getObjectIdentifier((Mastered)masters.nextElement()));
        // Rewinds the caller's result so it can be read again after this pass.
        masters.reset();
        ObjectVector links = new ObjectVector();
        // Returns the link objects themselves, which is why each element is cast to BaselineMember
        // below.
        QueryResult all = PersistenceHelper.manager.navigate(configuration, "theBaselineable", BaselineMember.class, false);
        while (all.hasMoreElements()) {
            BaselineMember link = (BaselineMember)all.nextElement();
            // Example: with masters A and B wanted and members that are iterations of A and C,
            // only A's link is kept; an empty masters result gives an empty result.
            if (wanted.contains(PersistenceHelper.getObjectIdentifier(link.getBaselineable().getMaster())))
                links.addElement(link);
        }
        return new QueryResult(links);
    }
}
