// Stand-in for the platform's exception for a reference whose object is no longer stored.
package wt.fc;

import wt.util.WTException;

public class ObjectNoLongerExistsException extends WTException {

    private static final long serialVersionUID = 1L;

    public ObjectNoLongerExistsException(ObjectIdentifier oid) {
        super("Object no longer exists: " + oid);
    }

    public ObjectNoLongerExistsException(String message) {
        super(message);
    }
}
