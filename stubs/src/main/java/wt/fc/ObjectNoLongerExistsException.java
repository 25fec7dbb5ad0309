// Stand-in for the platform's unchecked exception for a reference whose object is no longer stored.
package wt.fc;

import wt.util.WTRuntimeException;

public class ObjectNoLongerExistsException extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public ObjectNoLongerExistsException(ObjectIdentifier oid) {
        super("Object no longer exists: " + oid);
    }

    public ObjectNoLongerExistsException(String message) {
        super(message);
    }
}
