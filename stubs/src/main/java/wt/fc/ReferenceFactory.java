// Stand-in for the platform's factory of references to persistent objects and of their string form.
package wt.fc;

import wt.util.WTException;

public class ReferenceFactory {

    public WTReference getReference(Persistable object) throws WTException {
        return ObjectReference.newObjectReference(object);
    }

    /** Reads the string form "OR:classname:id". */
    public WTReference getReference(String referenceString) throws WTException {
        String s = referenceString.startsWith("OR:") ? referenceString.substring(3) : referenceString;
        return ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(s));
    }
}
