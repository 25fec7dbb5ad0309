// Stand-in for the platform's value of a CAD feature on the object (its container) that holds it.
package wt.epm.familytable;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

public class EPMFeatureValue extends WTObject {

    private static final long serialVersionUID = 1L;

    private ObjectReference containerReference;

    public ObjectReference getContainerReference() {
        return containerReference;
    }

    public void setContainer(EPMFeatureContainer container) throws WTPropertyVetoException {
        ObjectReference ref = new ObjectReference();
        ref.setKey(wt.fc.PersistenceHelper.getObjectIdentifier(container));
        containerReference = ref;
    }
}
