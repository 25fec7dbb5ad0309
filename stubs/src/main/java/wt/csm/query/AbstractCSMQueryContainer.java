// Stand-in for the platform's classification query container: logs a search specification at trace level.
package wt.csm.query;

import org.apache.log4j.Logger;

import wt.query.specification.SelectionSearchSpec;

public abstract class AbstractCSMQueryContainer {

    private static final Logger LOG = Logger.getLogger(AbstractCSMQueryContainer.class);

    public static void printSelectionSpec(SelectionSearchSpec spec, String indent) {
        LOG.trace(indent + spec.getClass().getName() + " on " + spec.getTargetClasses());
    }
}
