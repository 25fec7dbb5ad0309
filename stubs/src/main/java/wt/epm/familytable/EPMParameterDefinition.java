// Stand-in for the platform's definition of a CAD parameter of a family table (held by the table's master).
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class EPMParameterDefinition extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference containerReference;

    public ObjectReference getContainerReference() {
        return containerReference;
    }
}
