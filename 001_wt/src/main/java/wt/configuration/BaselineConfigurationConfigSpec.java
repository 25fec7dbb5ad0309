/*
 * Filters query results down to the objects that are members of one baseline configuration. It
 * adds nothing to the query itself. process reads the baselineable of every BaselineMember link of
 * the configuration into a set, then passes through, in their original order, only the results
 * found in that set.
 */
package wt.configuration;

import java.util.HashSet;
import java.util.Set;

import wt.fc.ObjectVector;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.baseline.BaselineMember;
import wt.vc.config.ConfigSpec;

/**
 * Selects of the iterations given the ones that are members of a configuration.
 */
public class BaselineConfigurationConfigSpec implements ConfigSpec {

    static final long serialVersionUID = 1L;

    private BaselineConfigurationVersion configuration;

    public BaselineConfigurationConfigSpec(BaselineConfigurationVersion configuration) {
        this.configuration = configuration;
    }

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
        return querySpec;
    }

    public QueryResult process(QueryResult results) throws WTException {
        Set<Object> members = new HashSet<Object>();
        // Navigates from the configuration along its theBaselineable role; false returns the link
        // objects rather than the far ends, hence the cast to BaselineMember.
        QueryResult links = PersistenceHelper.manager.navigate(configuration, "theBaselineable", BaselineMember.class, false);
        while (links.hasMoreElements())
            members.add(((BaselineMember)links.nextElement()).getBaselineable());
        ObjectVector selected = new ObjectVector();
        while (results.hasMoreElements()) {
            Object o = results.nextElement();
            if (members.contains(o))
                selected.addElement(o);
        }
        return new QueryResult(selected);
    }

    public Object getRelationalConfigSpec() throws WTException {
        return null;
    }

    /**
     * Only the configuration is written, so readExternal must read back exactly that one object.
     */
    public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException {
        out.writeObject(configuration);
    }

    public void readExternal(java.io.ObjectInput in) throws java.io.IOException, ClassNotFoundException {
        configuration = (BaselineConfigurationVersion)in.readObject();
    }
}
