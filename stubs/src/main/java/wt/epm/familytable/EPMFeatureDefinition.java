// Stand-in for the platform's definition of a CAD feature of a family table (held by the table's master).
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class EPMFeatureDefinition extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference containerReference;

    public ObjectReference getContainerReference() {
        return containerReference;
    }
}
