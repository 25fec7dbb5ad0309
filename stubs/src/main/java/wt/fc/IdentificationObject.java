// Stand-in for the platform's base of the objects holding the identity attributes of an Identified object.
package wt.fc;

import wt.util.WTException;

public abstract class IdentificationObject extends WTObject {

    private static final long serialVersionUID = 1L;

    /** Takes the identity of the object; subclasses copy their attributes. */
    protected void initialize(Identified object) throws WTException {
    }

    /** The class of the semantic key that keeps this identity unique; none by default. */
    protected String getKeyClassName() {
        return null;
    }

    /** Copies the identity into the object. */
    protected abstract void setToObject(Identified object) throws WTException;

    public abstract String getIdentity();
}
