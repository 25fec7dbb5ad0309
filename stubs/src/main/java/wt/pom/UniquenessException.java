// Stand-in for the platform's exception when a stored value or object must be unique and is not.
package wt.pom;

public class UniquenessException extends DatastoreException {

    private static final long serialVersionUID = 1L;

    private final wt.fc.collections.WTCollection objects;

    public UniquenessException(String message) {
        this(message, new wt.fc.collections.WTHashSet());
    }

    public UniquenessException(String message, wt.fc.collections.WTCollection objects) {
        super(message);
        this.objects = objects;
    }

    /** The objects that broke the uniqueness. */
    public wt.fc.collections.WTCollection getObjects() {
        return objects;
    }
}
