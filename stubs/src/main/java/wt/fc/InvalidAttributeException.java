// Stand-in for the platform's exception for an attribute value that fails its constraints.
package wt.fc;

import wt.util.WTException;

public class InvalidAttributeException extends WTException {

    private static final long serialVersionUID = 1L;

    public InvalidAttributeException(String message) {
        super(message);
    }

    public InvalidAttributeException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}
