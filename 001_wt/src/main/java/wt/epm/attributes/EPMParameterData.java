package wt.epm.attributes;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

/**
 * Parameter data of a CAD document as its authoring application sent it, kept for the document
 * (the IBA holder) it belongs to. A copy of a document starts without it.
 */
public class EPMParameterData extends WTObject {
    static final long serialVersionUID = 1;

    private ObjectReference theIBAHolderReference;

    /** The document the data belongs to (query path "theIBAHolderReference.key.id"). */
    public ObjectReference getTheIBAHolderReference() {
        return theIBAHolderReference;
    }
}
