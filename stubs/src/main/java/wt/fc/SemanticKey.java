// Stand-in for the platform's persistent key that keeps an identity unique.
package wt.fc;

public abstract class SemanticKey extends WTObject {

    private static final long serialVersionUID = 1L;

    /** The identity the key keeps unique. */
    private String key;
    private ObjectReference identifiedRef;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ObjectReference getIdentifiedRef() {
        return identifiedRef;
    }

    public void setIdentifiedRef(ObjectReference identifiedRef) {
        this.identifiedRef = identifiedRef;
    }
}
