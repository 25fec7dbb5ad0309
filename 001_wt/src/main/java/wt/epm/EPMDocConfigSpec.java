package wt.epm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.query.QueryException;
import wt.query.QuerySpec;
import wt.sandbox.SandboxConfigSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;
import wt.vc.config.BaselineConfigSpec;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * The configuration specification of CAD documents that a workspace keeps: the latest iterations
 * (with or without the user's working copies), the members of a baseline, or a sandbox's view.
 * One of them is active at a time: the sandbox when set active, else the baseline when set active,
 * else the latest.
 */
public class EPMDocConfigSpec extends WTObject implements ConfigSpec {
    static final long serialVersionUID = 1;

    private boolean workingIncluded = true;
    private BaselineConfigSpec baseline;
    private boolean baselineActive;
    private SandboxConfigSpec sandboxConfig;
    private boolean sandboxActive;

    /** A spec with the latest iterations active, working copies included. */
    public static EPMDocConfigSpec newEPMDocConfigSpec() {
        return new EPMDocConfigSpec();
    }

    public void setWorkingIncluded(boolean workingIncluded) throws WTPropertyVetoException {
        this.workingIncluded = workingIncluded;
    }

    /** Sets the baseline spec and makes it active; null drops it and makes the latest active. */
    public void setBaseline(BaselineConfigSpec baseline) {
        this.baseline = baseline;
        this.baselineActive = baseline != null;
    }

    public boolean isBaselineActive() {
        return baselineActive && baseline != null;
    }

    public SandboxConfigSpec getSandboxConfig() {
        return sandboxConfig;
    }

    public boolean isSandboxActive() {
        return sandboxActive && sandboxConfig != null;
    }

    /** The spec that selects now. */
    public ConfigSpec getActive() {
        if (isSandboxActive()) {
            return sandboxConfig;
        }
        return isBaselineActive() ? baseline : new LatestConfigSpec();
    }

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException, QueryException {
        return getActive().appendSearchCriteria(querySpec);
    }

    /**
     * The iterations the active spec selects; without working copies, a working copy the latest
     * spec picks is replaced by the latest checked-in iteration of its master from the result.
     */
    public QueryResult process(QueryResult result) throws WTException {
        QueryResult picked = getActive().process(result);
        if (workingIncluded || !(getActive() instanceof LatestConfigSpec)) {
            return picked;
        }
        Map<Object, Iterated> checkedIn = new HashMap<Object, Iterated>();
        for (Iterator i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Iterated it = (Iterated) i.next();
            if (it.isLatestIteration() && !(it instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) it))) {
                checkedIn.put(it.getMasterReference().getKey(), it);
            }
        }
        Vector<Object> rows = new Vector<Object>();
        for (Iterator i = picked.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Iterated it = (Iterated) i.next();
            boolean working = it instanceof Workable && WorkInProgressHelper.isWorkingCopy((Workable) it);
            Iterated original = working ? checkedIn.get(it.getMasterReference().getKey()) : it;
            if (original != null) {
                rows.add(original);
            }
        }
        return new QueryResult(new ObjectVector(rows));
    }

    public Object getRelationalConfigSpec() throws WTException {
        return getActive().getRelationalConfigSpec();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeBoolean(workingIncluded);
        output.writeObject(baseline);
        output.writeBoolean(baselineActive);
        output.writeObject(sandboxConfig);
        output.writeBoolean(sandboxActive);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        workingIncluded = input.readBoolean();
        baseline = (BaselineConfigSpec) input.readObject();
        baselineActive = input.readBoolean();
        sandboxConfig = (SandboxConfigSpec) input.readObject();
        sandboxActive = input.readBoolean();
    }
}
