// Stand-in for the platform's reference to a cabinet.
package wt.folder;

import wt.fc.ObjectReference;

public class CabinetReference extends ObjectReference {
    private static final long serialVersionUID = 1;

    /** The name of the referenced cabinet. */
    public String getName() {
        return getObject() == null ? null : ((Cabinet) getObject()).getName();
    }
}
