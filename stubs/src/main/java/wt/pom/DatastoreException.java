// Stand-in for the platform's exception from the persistent store.
package wt.pom;

import wt.util.WTException;

public class DatastoreException extends WTException {

    private static final long serialVersionUID = 1L;

    public DatastoreException(String message) {
        super(message);
    }

    public DatastoreException(Throwable cause) {
        super(cause);
    }

    public DatastoreException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}
