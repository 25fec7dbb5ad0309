// Stand-in for the platform's visualization helper: the representations (with 3D bounds) of objects.
package wt.wvs;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedMap;
import wt.representation.Representation;
import wt.util.WTException;

public interface VisualizationHelperIfc {

    /** The default representation of the object, null when it has none. */
    Representation getRepresentation(Persistable object) throws WTException;

    /** The default representations of those objects that have one, keyed by object. */
    WTValuedMap getRepresentation(WTCollection objects) throws WTException;
}
