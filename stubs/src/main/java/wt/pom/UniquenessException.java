// Stand-in for the platform's exception when a stored value or object must be unique and is not.
package wt.pom;

public class UniquenessException extends DatastoreException {

    private static final long serialVersionUID = 1L;

    private final java.util.Collection objects;

    public UniquenessException(String message) {
        this(message, java.util.Collections.emptyList());
    }

    public UniquenessException(String message, java.util.Collection objects) {
        super(message);
        this.objects = objects;
    }

    /** The objects that broke the uniqueness. */
    public java.util.Collection getObjects() {
        return objects;
    }
}
