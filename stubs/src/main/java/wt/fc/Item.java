// Stand-in for the platform's base class of business items.
package wt.fc;

public abstract class Item extends WTObject {

    private static final long serialVersionUID = 1L;

    /** The administrative domain of the item (an AdminDomainRef of the server code). */
    private ObjectReference domainRef;
    private boolean inheritedDomain;

    /** The persist info, then the domain and whether it is inherited. */
    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
        super.writeExternal(output);
        output.writeObject(domainRef);
        output.writeBoolean(inheritedDomain);
    }

    public void readExternal(java.io.ObjectInput input) throws java.io.IOException, ClassNotFoundException {
        super.readExternal(input);
        domainRef = (ObjectReference) input.readObject();
        inheritedDomain = input.readBoolean();
    }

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
