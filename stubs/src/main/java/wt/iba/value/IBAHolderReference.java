// Stand-in for the platform's reference to the holder of attribute values.
package wt.iba.value;

import wt.fc.ObjectReference;

public class IBAHolderReference extends ObjectReference {
    private static final long serialVersionUID = 1L;

    public static IBAHolderReference newIBAHolderReference(IBAHolder holder) {
        IBAHolderReference ref = new IBAHolderReference();
        ref.setObject(holder);
        return ref;
    }
}
