// Stand-in for the platform's value of a CAD parameter on the object (its container) that holds it.
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

public class EPMParameterValue extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference containerReference;

    public ObjectReference getContainerReference() {
        return containerReference;
    }

    public void setContainer(EPMParameterContainer container) throws WTPropertyVetoException {
        ObjectReference ref = new ObjectReference();
        ref.setKey(wt.fc.PersistenceHelper.getObjectIdentifier(container));
        containerReference = ref;
    }
}
