// Stand-in for the platform's exception from the persistence layer.
package wt.pom;

import wt.util.WTException;

public class PersistenceException extends WTException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }
}
