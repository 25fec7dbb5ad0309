package wt.epm.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;

/**
 * The dependencies of CAD documents: what their member and reference links lead to, over all
 * levels, each master resolved to its iteration by the config spec.
 */
public class DependencyGraph {

    private static final Relationship DEPENDS_ON = new Relationship(EPMDependencyLink.class, "roleBObject");

    private final ConfigSpec configSpec;

    public DependencyGraph(ConfigSpec configSpec) {
        this.configSpec = configSpec;
    }

    /**
     * The owners and every iteration they depend on, directly or not, each once, owners first;
     * with dependentsOnly the owners are left out.
     */
    public List traceDependencies(List owners, boolean dependentsOnly) throws WTException {
        List<Object> found = new ArrayList<Object>(owners);
        WTHashSet seen = new WTHashSet(owners);
        for (int i = 0; i < found.size(); i++) {
            QueryResult next = EPMNavigateUtility.navigateToIteration(new Persistable[] { (Persistable) found.get(i) },
                    DEPENDS_ON, null, true, configSpec);
            while (next.hasMoreElements()) {
                Object dependent = next.nextElement();
                if (seen.add(dependent)) {
                    found.add(dependent);
                }
            }
        }
        if (dependentsOnly) {
            found.removeAll(owners);
        }
        return found;
    }
}
