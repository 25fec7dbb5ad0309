// Stand-in for the platform's unchecked exception for a parameter value that is not allowed.
package wt.util;

public class WTInvalidParameterException extends WTRuntimeException {

    private static final long serialVersionUID = 1L;

    public WTInvalidParameterException(String message) {
        super(message);
    }

    public WTInvalidParameterException(String resource, String key, Object[] args) {
        super(resource, key, args);
    }

    public WTInvalidParameterException(Throwable cause, String resource, String key, Object[] args) {
        super(cause, resource, key, args);
    }
}
