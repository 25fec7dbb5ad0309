// Stand-in for the platform's base class of business items.
package wt.fc;

public abstract class Item extends WTObject {

    private static final long serialVersionUID = 1L;

    /** The administrative domain of the item (an AdminDomainRef of the server code). */
    private ObjectReference domainRef;
    private boolean inheritedDomain;

    public <R extends ObjectReference> R getDomainRef() {
        return (R) domainRef;
    }

    public void setDomainRef(ObjectReference domainRef) {
        this.domainRef = domainRef;
    }

    /** The identification object of an item that has an identity of its own; a plain item has none. */
    public IdentificationObject getIdentificationObject() throws wt.util.WTException {
        return null;
    }

    public boolean isInheritedDomain() {
        return inheritedDomain;
    }

    public void setInheritedDomain(boolean inheritedDomain) {
        this.inheritedDomain = inheritedDomain;
    }
}
