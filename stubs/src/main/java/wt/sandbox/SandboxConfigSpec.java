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

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
        return new LatestConfigSpec().appendSearchCriteria(querySpec);
    }

    /** Per master, the latest iteration in the sandbox's container, else the latest one. */
    public QueryResult process(QueryResult result) throws WTException {
        QueryResult latest = new LatestConfigSpec().process(result);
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

    public Object getRelationalConfigSpec() {
        return null;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(sandboxContainer);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        sandboxContainer = (WTContainerRef) in.readObject();
    }
}
