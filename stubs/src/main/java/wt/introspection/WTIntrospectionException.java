// Stand-in for the platform's exception from class introspection.
package wt.introspection;

import wt.util.WTException;

public class WTIntrospectionException extends WTException {

    private static final long serialVersionUID = 1L;

    public WTIntrospectionException(String message) {
        super(message);
    }

    public WTIntrospectionException(Throwable cause) {
        super(cause);
    }

    public WTIntrospectionException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }
}
