// Stand-in for the platform's configuration specification of (non-CAD) documents: the latest iterations.
package wt.doc;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.fc.QueryResult;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/**
 * getActive here always returns a latest-iteration spec. The platform's class switches among
 * standard, baseline and effectivity specs. writeExternal and readExternal keep no state in this
 * stub.
 */
public class WTDocumentConfigSpec implements ConfigSpec {

    private static final long serialVersionUID = 1L;

    private final LatestConfigSpec standard = new LatestConfigSpec();

    /** The spec that selects now: the latest iterations. */
    public ConfigSpec getActive() {
        return standard;
    }

    public QuerySpec appendSearchCriteria(QuerySpec querySpec) throws WTException {
        return getActive().appendSearchCriteria(querySpec);
    }

    public QueryResult process(QueryResult result) throws WTException {
        return getActive().process(result);
    }

    public Object getRelationalConfigSpec() throws WTException {
        return getActive().getRelationalConfigSpec();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
    }

    public void readExternal(ObjectInput in) throws IOException {
    }
}
