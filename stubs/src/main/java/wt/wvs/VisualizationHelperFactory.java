// Stand-in for the platform's factory of the visualization helper.
package wt.wvs;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.representation.Representation;

public class VisualizationHelperFactory {

    /** The helper; the stand-in holds no representations (no visualization service), so none is found. */
    public VisualizationHelperIfc getHelper() {
        return new VisualizationHelperIfc() {
            public Representation getRepresentation(Persistable object) {
                return null;
            }

            public WTValuedMap getRepresentation(WTCollection objects) {
                return new WTValuedHashMap();
            }
        };
    }
}
