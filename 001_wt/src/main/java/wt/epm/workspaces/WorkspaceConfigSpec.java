package wt.epm.workspaces;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;
import java.util.Vector;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.config.ConfigSpec;

/**
 * Selects, for each master, the iteration that the workspace's checkpoint holds; masters not in
 * the checkpoint are left to the user's config spec (or, without one, keep every iteration).
 */
public class WorkspaceConfigSpec implements ConfigSpec {
    static final long serialVersionUID = 1;

    private EPMWorkspace workspace;
    private ConfigSpec userConfigSpec;

    public WorkspaceConfigSpec(EPMWorkspace workspace, ConfigSpec userConfigSpec) {
        this.workspace = workspace;
        this.userConfigSpec = userConfigSpec;
    }

    /** The config spec applied outside the workspace. */
    public ConfigSpec getConfigSpec() {
        return userConfigSpec;
    }

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
        return querySpec;
    }

    public QueryResult process(QueryResult result) throws WTException {
        Map<Object, Iterated> inCheckpoint = BaselineServiceUtility.baselineMasters(workspace.getCheckpoint());
        Vector selected = new Vector();
        Vector others = new Vector();
        while (result.hasMoreElements()) {
            Object iteration = result.nextElement();
            Iterated member = iteration instanceof Iterated ? inCheckpoint.get(((Iterated) iteration).getMasterReference().getKey()) : null;
            if (member == null)
                others.add(iteration);
            else if (PersistenceHelper.isEquivalent(member, (Iterated) iteration))
                selected.add(iteration);
        }
        QueryResult rest = new QueryResult(others);
        if (userConfigSpec != null)
            rest = userConfigSpec.process(rest);
        while (rest.hasMoreElements())
            selected.add(rest.nextElement());
        return new QueryResult(selected);
    }

    /** Checkpoint membership is decided in process, so there is no relational form. */
    public Object getRelationalConfigSpec() throws WTException {
        return null;
    }

    /** Serialization always fails: the spec exists only inside the server call that builds it. */
    public void writeExternal(ObjectOutput out) throws IOException {
        throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        throw new UnsupportedOperationException("This config spec can only be accessed from the server.");
    }
}
