// Stand-in for the platform's configuration specification of a sandbox (project): the latest iterations, those in the sandbox's container first.
package wt.sandbox;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import wt.fc.ObjectVector;
import wt.fc.QueryResult;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

public class SandboxConfigSpec implements ConfigSpec {

    private static final long serialVersionUID = 1L;

    private WTContainerRef sandboxContainer;

    /** Selects outside the sandbox, instead of the latest iterations; null for the latest. */
    private ConfigSpec pdmConfigSpec;

    /** The spec of the sandbox container; the flags and filter of the platform's form are not used by the stand-in. */
    public static SandboxConfigSpec newSandboxConfigSpec(WTContainerRef sandboxContainer, boolean includeWorkingCopies, boolean includeShared,
            Object filter, ConfigSpec pdmConfigSpec) throws wt.util.WTPropertyVetoException {
        SandboxConfigSpec spec = new SandboxConfigSpec();
        spec.sandboxContainer = sandboxContainer;
        spec.pdmConfigSpec = pdmConfigSpec;
        return spec;
    }

    /** The spec of the sandbox container, the latest iterations outside it. */
    public static SandboxConfigSpec newSandboxConfigSpec(WTContainerRef sandboxContainer, boolean includeWorkingCopies, boolean includeShared,
            Object filter) throws wt.util.WTPropertyVetoException {
        return newSandboxConfigSpec(sandboxContainer, includeWorkingCopies, includeShared, filter, null);
    }

    /** The spec of the sandbox container, working copies and shared objects included. */
    public static SandboxConfigSpec newSandboxConfigSpec(WTContainerRef sandboxContainer) throws wt.util.WTPropertyVetoException {
        return newSandboxConfigSpec(sandboxContainer, true, true, null, null);
    }

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
        return new LatestConfigSpec().appendSearchCriteria(querySpec);
    }

    /** Per master, the latest iteration in the sandbox's container, else the latest one. */
    public QueryResult process(QueryResult result) throws WTException {
        QueryResult latest = (pdmConfigSpec == null ? new LatestConfigSpec() : pdmConfigSpec).process(result);
        Map<Object, Object> picked = new LinkedHashMap<Object, Object>();
        for (Iterator i = latest.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Iterated it = (Iterated) i.next();
            picked.put(it.getMasterReference().getKey(), it);
        }
        for (Iterator i = result.getObjectVectorIfc().getVector().iterator(); i.hasNext();) {
            Iterated it = (Iterated) i.next();
            if (sandboxContainer != null && it.isLatestIteration() && it instanceof WTContained
                    && sandboxContainer.equals(((WTContained) it).getContainerReference())) {
                picked.put(it.getMasterReference().getKey(), it);
            }
        }
        return new QueryResult(new ObjectVector(new Vector<Object>(picked.values())));
    }

    /** The container of the sandbox. */
    public WTContainerRef getSandboxContainer() {
        return sandboxContainer;
    }

    public Object getRelationalConfigSpec() {
        return null;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(sandboxContainer);
        out.writeObject(pdmConfigSpec);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        sandboxContainer = (WTContainerRef) in.readObject();
        pdmConfigSpec = (ConfigSpec) in.readObject();
    }
}
