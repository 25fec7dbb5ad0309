package wt.epm.attributes;

import wt.fc.WTObject;
import wt.iba.value.IBAHolderReference;

/**
 * Parameter data of a CAD document as its authoring application sent it, kept for the document
 * (the IBA holder) it belongs to. A copy of a document starts without it.
 */
public class EPMParameterData extends WTObject {
    static final long serialVersionUID = 1;

    IBAHolderReference theIBAHolderReference;

    /** The holder (document, link or model item) the data belongs to (query path "theIBAHolderReference.key.id"). */
    public IBAHolderReference getIBAHolderReference() {
        return theIBAHolderReference;
    }
}
