// Stand-in for the platform's base of the objects holding the identity attributes of an Identified object.
package wt.fc;

import wt.util.WTException;

public abstract class IdentificationObject extends WTObject {

    private static final long serialVersionUID = 1L;

    /** The class of the semantic key that keeps this identity unique. */
    protected abstract String getKeyClassName();

    /** Copies the identity into the object. */
    protected abstract void setToObject(Identified object) throws WTException;

    public abstract String getIdentity();
}
